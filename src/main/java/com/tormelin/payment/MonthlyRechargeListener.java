/*
 * Hands STEP_RECHARGE to the payment handler, whatever button index the dialog reports.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The monthly dialog's recharge button: the recharge dialog opens.
 */
public class MonthlyRechargeListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	MonthlyRechargeListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.sendStep(PaymentHandler.STEP_RECHARGE);
	}
}
