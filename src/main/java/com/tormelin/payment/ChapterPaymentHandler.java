/*
 * Supplies the chapter-specific hooks of PaymentHandler. canPay accepts only entities whose pay
 * type is STATE_PAID. The fetching flag makes onSuccess start at most one purchase request over
 * the handler's life, and it blocks that request once a monthly onResult has set the flag.
 */
package com.tormelin.payment;

import android.app.Activity;

import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

/**
 * The payment a paid chapter's dialog starts in the reader: the entity comes from the chapter's
 * buy address; a chapter the server already counts as bought (pay type 5) is not paid again.
 * A paid chapter is then fetched and downloaded by the steps of {@link PaymentHandler}.
 */
public class ChapterPaymentHandler extends PaymentHandler
{
	/**
	 * Set on the first purchase request or on a monthly result and never cleared.
	 */
	private boolean fetching;

	public ChapterPaymentHandler(Activity activity, PaymentEntity entity)
	{
		super(activity, entity);
	}

	/** Not called by the steps. */
	@Override
	public void onStart()
	{
	}

	@Override
	public boolean canPay(PaymentEntity data)
	{
		return data.getPayType() == STATE_PAID;
	}

	/**
	 * Nothing (more) to pay, from the start or a prepared order: the chapter is fetched once (a
	 * download of a paying entity calls here again).
	 */
	@Override
	public void onSuccess(PaymentEntity data)
	{
		if (!fetching)
		{
			fetching = true;
			// Passes false, the same argument SuccessConfirmListener gives.
			requestPurchase(false);
		}
	}

	/** The chapter stays unbought; the steps before have told the user why. */
	@Override
	public void onFailure(ResultMessage result, PaymentEntity data)
	{
	}

	/** A monthly plan was taken: the user is told before its chapter is fetched. */
	@Override
	public void onResult(ResultMessage result, PaymentEntity data)
	{
		// Setting the flag here stops any later onSuccess from sending a purchase request.
		fetching = true;
		ToastUtils.show(R.string.payment_seccuss);
	}
}
