/*
 * Clears the stored user with setUserInfo(null) and then sends STEP_CHECK_LOGIN to the payment
 * handler.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * The session-fail dialog's confirm: the stored user is cleared and the user signs in again.
 */
class SessionFailConfirmListener implements DialogInterface.OnClickListener
{
	final PaymentHandler payment;

	SessionFailConfirmListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cleared before the step is sent, so the login check runs once the old user is gone.
		SessionManager.setUserInfo(null);
		payment.sendStep(PaymentHandler.STEP_CHECK_LOGIN);
	}
}
