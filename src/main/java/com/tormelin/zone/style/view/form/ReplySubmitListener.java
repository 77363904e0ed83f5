/*
 * Turns a tap into an action run. ConvertUtils takes the comment's reply action, StyleUrlResolver
 * turns it into a URL, and ActionExecutor runs it with the commenter's user name as an extra.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;

import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.style.StyleUrlResolver;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.convert.ConvertUtils;

/** A tap on a comment answers it: its reply action opens the reply screen, which sends the text. */
class ReplySubmitListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalItem_Style9 comment;

	ReplySubmitListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment)
	{
		this.form = form;
		this.comment = comment;
	}

	@Override
	public void onClick(View v)
	{
		Bundle extras = new Bundle();
		extras.putString(ReplyCommentActivity.ACTION_USERNAME_EXTRA, comment.userName);
		// executeAction is given the form's context cast to Activity, so the form must sit
		// directly in an Activity; any other context type fails here with a ClassCastException.
		ActionExecutor.executeAction((android.app.Activity) form.getContext(), StyleUrlResolver.resolveUrl(ConvertUtils.getReplyAction(comment)), null, extras, null);
	}
}
