/*
 * A click listener that hands STEP_FAILED to the payment handler; it is meant for a button, while
 * MonthlyCloseListener covers the back key.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The monthly dialog's cancel button: the payment ends, the chapter stays unbought.
 */
public class MonthlyCancelListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	MonthlyCancelListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_FAILED);
	}
}
