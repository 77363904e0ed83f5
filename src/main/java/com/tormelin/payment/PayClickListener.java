/*
 * Sends STEP_REQUEST_ORDER to the payment handler, the same step that the retry and
 * recharge-success listeners send.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The balance dialog's pay button: the order is sent.
 */
class PayClickListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	PayClickListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_REQUEST_ORDER);
	}
}
