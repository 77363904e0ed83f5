/*
 * A cancel listener, so it runs when the dialog is cancelled rather than on a button; it sends the
 * same STEP_FAILED as the cancel button.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The monthly dialog closed by the back key: as its cancel button.
 */
public class MonthlyCloseListener implements DialogInterface.OnCancelListener
{
	final PaymentHandler payment;

	MonthlyCloseListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		payment.sendStep(PaymentHandler.STEP_FAILED);
	}
}
