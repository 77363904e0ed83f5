/*
 * Passes the reply's replyHref to the form's finishTag when the reply is tapped; the parent
 * comment given to the constructor is not kept, so only the child decides where the tap leads.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/** A tap on a reply answers that reply. */
class ChildCommentClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalItem_Style9_Child child;

	ChildCommentClickListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment, ProtocolData.PortalItem_Style9_Child child)
	{
		this.form = form;
		this.child = child;
	}

	@Override
	public void onClick(View v)
	{
		form.finishTag(child.replyHref);
	}
}
