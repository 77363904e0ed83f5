/*
 * A recharge listener that stores a non-null result in a bundle under RESULT_MESSAGE_KEY through
 * saveResultBundle and then sends STEP_FAILED; a null result sends the step without saving a
 * bundle.
 */
package com.tormelin.payment;

import android.os.Bundle;

import com.tormelin.common.ResultMessage;
import com.tormelin.zone.pay.RechargeManager;

/**
 * A recharge refused or given up: the payment ends as failed.
 */
public class RechargeErrorListener implements RechargeManager.OnRechargeListener
{
	final PaymentHandler payment;

	RechargeErrorListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onRecharge(ResultMessage result)
	{
		if (result != null)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable(PaymentHandler.RESULT_MESSAGE_KEY, result);
			// Saved before the step is sent, so the message is already in place when the failure
			// step is handled.
			payment.saveResultBundle(bundle);
		}
		payment.sendStep(PaymentHandler.STEP_FAILED);
	}
}
