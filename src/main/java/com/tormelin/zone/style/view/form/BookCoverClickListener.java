/*
 * Holds the cover's href and passes it to the comment form's finishTag on every tap, whichever
 * view was tapped.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

/** A tap on a comment's book cover opens the book. */
class BookCoverClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final String href;

	BookCoverClickListener(StyleCommentFormView form, String href)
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
