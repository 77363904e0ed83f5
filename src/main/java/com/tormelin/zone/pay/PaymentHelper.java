/*
 * Formats the three extra lines of the monthly-plan dialog from string resources. They are a fixed
 * plan text, the chapter id, and the user's coin and gift-coin balance read at call time.
 */
package com.tormelin.zone.pay;

import android.app.Activity;

import com.changdupay.app.PayUserManager;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.zone.novelzone.NovelDataParser;
import com.fuchun.reader.R;

/**
 * What the monthly-plan dialog tells beside the price: the plan, the chapter it was asked from
 * and the user's balance (as the payment SDK's holder of the signed-in user has it).
 */
public class PaymentHelper
{
	private final Activity activity;
	private final String chapterId;

	public PaymentHelper(Activity activity, String bookId, int resType, String chapterId, NovelDataParser parser,
			DataPullRequest request)
	{
		this.activity = activity;
		this.chapterId = chapterId;
	}

	public String getMonthlyInfo()
	{
		return activity.getString(R.string.pay_monthly_info);
	}

	public String getChapterInfo()
	{
		return activity.getString(R.string.pay_chapter_info, chapterId);
	}

	public String getAccountInfo()
	{
		// Read on each call, so a balance raised by RechargeManager shows the next time it is
		// asked for.
		PayUserManager.UserInfo user = PayUserManager.getInstance().userInfo;
		return activity.getString(R.string.pay_account_info, user.coin, user.giftCoin);
	}
}
