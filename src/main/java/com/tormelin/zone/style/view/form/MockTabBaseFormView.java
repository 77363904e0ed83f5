/*
 * Base for single-item rows that are built as forms. Subclasses name their kind through
 * getMockType and place their one view with addItemView, which makes it the form's content.
 * getFormStyle returns null because such a row is no form of the page list, and validateData
 * accepts any data.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelin.zone.style.view.FormView;

/**
 * A row of a page that stands in for a tab (a home link, a detail page's flower/egg/batch/contents
 * row), made from one item of kind {@link #getMockType()}.
 */
public abstract class MockTabBaseFormView extends FormView
{
	public MockTabBaseFormView(Context context)
	{
		super(context);
	}

	public MockTabBaseFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public abstract Enum<?> getMockType();

	/** A mock tab is not a form of the page's list. */
	@Override
	public Enum<?> getFormStyle()
	{
		return null;
	}

	/** Checks the data before it is bound; the rows take what they are given. */
	public <E> void validateData(E data, Bundle bundle)
	{
	}

	/** Shows the row. */
	protected void addItemView(View view, FrameLayout.LayoutParams params)
	{
		// Goes through setFormContent, so subclasses need not handle FormView's content
		// themselves.
		setFormContent(view, params);
	}
}
