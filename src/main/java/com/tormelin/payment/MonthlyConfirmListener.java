/*
 * Hands STEP_REQUEST_ORDER to the payment, the same step that the balance dialog's pay button and
 * the retry buttons send.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The monthly dialog's subscribe button: the plan is ordered.
 */
public class MonthlyConfirmListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	MonthlyConfirmListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_REQUEST_ORDER);
	}
}
