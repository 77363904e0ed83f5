/*
 * Holds the payment handler so that the order task's onPostExecute, which runs on the main thread,
 * can pass its result message to dispatchResult.
 */
package com.tormelin.payment;

import com.tormelin.common.ResultMessage;

/**
 * The order task's answer goes to the payment's state machine.
 */
class OrderCallback
{
	final PaymentHandler payment;

	OrderCallback(PaymentHandler payment)
	{
		this.payment = payment;
	}

	void onResultMessage(ResultMessage message)
	{
		payment.dispatchResult(message);
	}
}
