/*
 * Adds no behaviour of its own: the constructor only forwards its three arguments to the
 * superclass, whose onClick it inherits unchanged.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;

/** The reply image of a comment does as its reply button: {@link ReplyClickListener}. */
class ReplyImageClickListener extends ReplyClickListener
{
	ReplyImageClickListener(StyleCommentFormView form, ProtocolData.PortalItem_Style9 comment, ProtocolData.PortalForm portalForm)
	{
		super(form, comment, portalForm);
	}
}
