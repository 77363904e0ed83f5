/*
 * Each instance is tied to one comment row: a click passes the clicked view, that comment and the
 * portal form to the form's showPopupMenu. One listener serves exactly one comment.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/** The reply button of a comment shows its controls (reply, up-vote) in a popup. */
class ReplyClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalItem_Style9 comment;
	private final ProtocolData.PortalForm portalForm;

	ReplyClickListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment, ProtocolData.PortalForm portalForm)
	{
		this.form = form;
		this.comment = comment;
		this.portalForm = portalForm;
	}

	@Override
	public void onClick(View v)
	{
		form.showPopupMenu(v, comment, portalForm);
	}
}
