/*
 * A dialog click listener that hands STEP_FAILED to its payment handler, whatever the button
 * index.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: the payment ends as failed, the chapter stays unbought.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	CancelClickListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_FAILED);
	}
}
