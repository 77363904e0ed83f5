/*
 * Lets the avatar handling also serve as a plain View.OnClickListener: a view click is forwarded
 * to onAvatarClick, so both routes reach finishTag with the same href.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

/** A tap on a commenter's avatar view opens the user's page, as {@link AvatarClickListener}. */
class AvatarViewClickListener extends AvatarClickListener implements View.OnClickListener
{
	AvatarViewClickListener(StyleCommentFormView form, String href, String url)
	{
		super(form, href, url);
	}

	@Override
	public void onClick(View v)
	{
		onAvatarClick(v);
	}
}
