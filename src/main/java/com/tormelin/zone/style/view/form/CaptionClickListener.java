/*
 * Reads listButtonAction from the list's form when the tap happens, not at construction, so
 * finishTag always gets the form's current action even if the form changed after wiring.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/** The button of a comment list's caption runs the list's action (write a comment, reward...). */
class CaptionClickListener implements View.OnClickListener
{
	private final StyleCommentFormView form;
	private final ProtocolData.PortalForm portalForm;

	CaptionClickListener(StyleCommentFormView form, ProtocolData.PortalForm portalForm)
	{
		this.form = form;
		this.portalForm = portalForm;
	}

	@Override
	public void onClick(View v)
	{
		form.finishTag(portalForm.listButtonAction);
	}
}
