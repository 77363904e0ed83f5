/*
 * Ignores the recharge result, even a null one, and always sends STEP_REQUEST_ORDER, so the order
 * is tried again.
 */
package com.tormelin.payment;

import com.tormelin.common.ResultMessage;
import com.tormelin.zone.pay.RechargeManager;

/**
 * After a recharge the order is sent again.
 */
public class RechargeSuccessListener implements RechargeManager.OnRechargeListener
{
	final PaymentHandler payment;

	RechargeSuccessListener(PaymentHandler payment)
	{
		this.payment = payment;
	}

	@Override
	public void onRecharge(ResultMessage result)
	{
		payment.sendStep(PaymentHandler.STEP_REQUEST_ORDER);
	}
}
