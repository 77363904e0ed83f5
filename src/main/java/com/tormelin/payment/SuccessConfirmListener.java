/*
 * Calls requestPurchase(false) on the payment handler directly instead of sending a step, the same
 * call ChapterPaymentHandler makes in onSuccess.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The success dialog's confirm: the bought resource is fetched.
 */
class SuccessConfirmListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	SuccessConfirmListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		payment.requestPurchase(false);
	}
}
