/*
 * Stacks a form above a hidden, centred "more" row in a vertical layout. StyleLayout wires the
 * row's taps to loadMore and gives the row to the form's Pager, which decides when it shows. The
 * form passed in is kept so others can reach it through getFormView.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.zone.ndaction.NdActionHandler;

/**
 * One form of a page in its frame: the form, and below it the "more" row that loads its list's
 * next page.
 */
public class SuperStyleView extends LinearLayout
{
	/** Asked for the handler that hears the end of the actions the page's items start. */
	public interface OnStyleClickListener
	{
		NdActionHandler getNdActionHandler();
	}

	private final FormView formView;
	/**
	 * Package-visible so StyleLayout can wire it; it starts GONE, so a form with no further pages
	 * shows no button.
	 */
	final TextView moreView;

	public SuperStyleView(Context context, FormView formView)
	{
		super(context);
		setOrientation(VERTICAL);
		this.formView = formView;
		addView(formView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		moreView = new TextView(context);
		moreView.setId(R.id.style_more);
		moreView.setText(R.string.style_more);
		moreView.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, 24 above and below, not in dp.
		moreView.setPadding(0, 24, 0, 24);
		moreView.setVisibility(View.GONE);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public FormView getFormView()
	{
		return formView;
	}
}
