/*
 * A key listener for the balance dialog: releasing the back key closes the dialog and hands
 * STEP_FAILED to the payment.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

import android.view.KeyEvent;

/**
 * The back key on the balance dialog cancels the payment.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
{
	final PaymentHandler payment;

	DialogKeyListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only the release acts, so one press sends one step rather than two; the down event
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			dialog.dismiss();
			payment.sendStep(PaymentHandler.STEP_FAILED);
			// Returning true consumes the release, so the dialog's own back handling does not also
			// run.
			return true;
		}
		return false;
	}
}
