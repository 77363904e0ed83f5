/*
 * Runs on every dismissal, whichever button or key closed the dialog. It clears the shared shown
 * flag in DisplayUtil and leaves the payment untouched.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.util.DisplayUtil;

/**
 * The monthly dialog gone: it no longer counts as shown.
 */
public class MonthlyDismissListener implements DialogInterface.OnDismissListener
{
	final PaymentHandler payment;

	MonthlyDismissListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		DisplayUtil.setMonthlyPayShown(false);
	}
}
