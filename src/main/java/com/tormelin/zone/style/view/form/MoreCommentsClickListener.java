/*
 * Forwards the tap to the comment row's own click handling through performClick, so this link and
 * a tap on the row do the same thing.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

/** "More replies" under a comment opens the comment, with all its replies. */
class MoreCommentsClickListener implements View.OnClickListener
{
	private final View row;

	MoreCommentsClickListener(StyleCommentFormView form, View row)
	{
		this.row = row;
	}

	@Override
	public void onClick(View v)
	{
		row.performClick();
	}
}
