/*
 * Keeps the commenter's href and passes it to the form's finishTag when StyleAvatarView reports an
 * avatar tap; the third constructor argument is not stored.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.zone.style.view.StyleAvatarView;

/** A tap on a commenter's avatar opens the user's page. */
class AvatarClickListener implements StyleAvatarView.OnAvatarClickListener
{
	private final StyleCommentFormView form;
	private final String href;

	AvatarClickListener(StyleCommentFormView form, String href, String url)
	{
		this.form = form;
		this.href = href;
	}

	@Override
	public void onAvatarClick(View view)
	{
		form.finishTag(href);
	}
}
