/*
 * Holds one comment and its form. A click passes the comment's replyHref to the form's finishTag,
 * so the form and that link decide what opens.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/** A tap on a comment opens its replies. */
class ReplyHrefClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalItem_Style9 comment;

	ReplyHrefClickListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment)
	{
		this.form = form;
		this.comment = comment;
	}

	@Override
	public void onClick(View v)
	{
		form.finishTag(comment.replyHref);
	}
}
