package com.tormelin.zone.style.view.form;

import com.tormelin.common.CommentNotifier;
import com.tormelin.netprotocol.ProtocolData;

/** A comment changed elsewhere (a reply written): the page loads again to show it. */
class CommentNotifyListener implements CommentNotifier.Listener
{
	private final StyleCommentFormView form;

	CommentNotifyListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment)
	{
		this.form = form;
	}

	@Override
	public void onCommentChanged(String commentId)
	{
		if (form.getStyleLayout() != null)
		{
			form.getStyleLayout().refresh(true, true);
		}
	}
}
