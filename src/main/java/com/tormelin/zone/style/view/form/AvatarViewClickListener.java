package com.tormelin.zone.style.view.form;

import android.view.View;

/** A tap on a commenter's avatar opens the user's page. */
class AvatarViewClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final String href;

	AvatarViewClickListener(StyleCommentFormView form, String href, String url)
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
