/*
 * Sends STEP_REQUEST_ORDER again to the same payment handler, so the retried order uses the entity
 * that the handler was built with.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The pay-fail dialog's "try again": the order is sent again.
 */
class PayFailRetryListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	PayFailRetryListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_REQUEST_ORDER);
	}
}
