/*
 * Sends STEP_REQUEST_ORDER whatever button index the dialog reports, just as PayFailRetryListener
 * does.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The retry dialog's "try again": the order is sent again.
 */
class RetryPaymentListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	RetryPaymentListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_REQUEST_ORDER);
	}
}
