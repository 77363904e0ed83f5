/*
 * A CommentNotifier listener bound to one comment: each changed reply is passed on to the form's
 * showReply together with that comment, so the form knows which comment's replies to grow.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.common.CommentNotifier;
import com.tormelin.netprotocol.ProtocolData;

/** A reply written to the comment elsewhere shows among its replies. */
class CommentNotifyListener implements CommentNotifier.Listener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalItem_Style9 comment;

	CommentNotifyListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment)
	{
		this.form = form;
		this.comment = comment;
	}

	@Override
	public void onCommentChanged(ProtocolData.PortalItem_Style9_Child reply)
	{
		form.showReply(comment, reply);
	}
}
