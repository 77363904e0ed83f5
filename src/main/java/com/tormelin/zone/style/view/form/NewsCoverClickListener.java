/*
 * Holds the news cover's href and passes it to the comment form's finishTag on every tap,
 * whichever view was tapped.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

/** A tap on a comment's news cover opens the news. */
class NewsCoverClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final String href;

	NewsCoverClickListener(StyleCommentFormView form, String href)
	{
		this.form = form;
		this.href = href;
	}

	@Override
	public void onClick(View v)
	{
		form.finishTag(href);
	}
}
