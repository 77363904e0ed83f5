/*
 * Only dismisses the dialog; it sends no step to the payment handler.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * The success dialog's cancel: the dialog closes; the purchase stays recorded.
 */
class SuccessCancelListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	SuccessCancelListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
