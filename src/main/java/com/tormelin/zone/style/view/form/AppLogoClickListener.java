/*
 * Holds the logo's href and hands it to the comment form's finishTag on every tap; the tapped view
 * is ignored.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

/** A tap on a comment's app logo opens its page. */
class AppLogoClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final String href;

	AppLogoClickListener(StyleCommentFormView form, String href)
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
