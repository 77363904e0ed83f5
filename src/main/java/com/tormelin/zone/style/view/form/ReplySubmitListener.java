package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.convert.ConvertUtils;

/** A tap on a comment answers it: its reply action asks for the text and sends it. */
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
		form.finishTag(ConvertUtils.getReplyAction(comment));
	}
}
