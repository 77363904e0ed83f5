/*
 * Makes a marked keyword inside a TextView clickable without taking over the row: a tap is passed
 * on to the TextView's own click.
 */
package com.tormelin.zone.search;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** The marked keyword in a search row: a tap on it taps the row's text. */
class StyleURLSpan extends ClickableSpan
{
	private final int kind;
	private final TextView view;

	StyleURLSpan(int kind, TextView view)
	{
		this.kind = kind;
		this.view = view;
	}

	@Override
	public void onClick(View widget)
	{
		view.performClick();
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		// Not calling super means no link color is applied either, so the span keeps the text's
		// own look with no underline.
		ds.setUnderlineText(false);
	}
}
