/*
 * Shows a dialog that cannot be cancelled, listing fixed recharge amounts under the current
 * balance, optionally headed by the message that led here. Confirming starts a background task
 * that requests the recharge action with the chosen amount. Back on the main thread, a 10000
 * result adds the amount to the local coin balance and calls the success listener. Anything else
 * shows a toast and calls the error listener. The cancel button calls the error listener with
 * null.
 */
package com.tormelin.zone.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.changdupay.app.PayUserManager;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.RechargeErrorListener;
import com.tormelin.payment.RechargeSuccessListener;
import com.fuchun.reader.R;

/**
 * Recharges the user's balance: a dialog tells why (the server's message) and the balance, the
 * user picks an amount, and the server's recharge (action 10023, billing) answers whether it was
 * paid; 10000 adds the amount to the balance.
 */
public class RechargeManager
{
	public static final int ACTION_RECHARGE = 10023;
	/**
	 * The amounts offered, in order; the dialog's choice index points straight into this array.
	 */
	private static final int[] AMOUNTS = {10, 30, 50, 100};
	private static final RechargeManager instance = new RechargeManager();

	/** Told how a recharge ended: the server's answer, or null when the user gave up. */
	public interface OnRechargeListener
	{
		void onRecharge(ResultMessage result);
	}

	public static RechargeManager getInstance()
	{
		return instance;
	}

	/** Shows the recharge dialog; showReason puts the message that led here above the balance. */
	public void recharge(final Activity activity, ImageLoaderApi imageLoader, ResultMessage reason,
			final RechargeSuccessListener successListener, final RechargeErrorListener errorListener, boolean showReason)
	{
		PayUserManager.UserInfo user = PayUserManager.getInstance().userInfo;
		String balance = activity.getString(R.string.pay_account_info, user.coin, user.giftCoin);
		String[] items = new String[AMOUNTS.length];
		for (int i = 0; i < AMOUNTS.length; i++)
		{
			items[i] = activity.getString(R.string.pay_recharge_amount, AMOUNTS[i]);
		}
		// A one-element array lets the click listeners update the choice. It starts at 0 to match
		// the preselected first item, so confirming without touching the list recharges 10.
		final int[] chosen = {0};
		CommonDialog.Builder builder = new CommonDialog.Builder(activity);
		// The reason heads the title only when showReason is set and the reason has a non-empty
		// message, with a line break before the balance.
		builder.setTitle(showReason && reason != null && !TextUtils.isEmpty(reason.getMessage())
				? reason.getMessage() + "\n" + balance : balance);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				chosen[0] = which;
			}
		});
		builder.setPositiveButton(R.string.pay_recharge, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new RechargeTask(AMOUNTS[chosen[0]], successListener, errorListener).execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				errorListener.onRecharge(null);
			}
		});
		// Because it cannot be cancelled, the dialog ends only through recharge or cancel, and
		// either way a listener hears.
		builder.setCancelable(false);
		builder.show();
	}

	private static class RechargeTask extends AsyncTask<Void, Void, SuperByteNdData>
	{
		private final int amount;
		private final RechargeSuccessListener successListener;
		private final RechargeErrorListener errorListener;

		RechargeTask(int amount, RechargeSuccessListener successListener, RechargeErrorListener errorListener)
		{
			this.amount = amount;
			this.successListener = successListener;
			this.errorListener = errorListener;
		}

		@Override
		protected SuperByteNdData doInBackground(Void... params)
		{
			NetWriter writer = new NetWriter();
			writer.append("amount", amount);
			// getNdData's result is returned directly, so the request completes within this
			// background call.
			return new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, ACTION_RECHARGE,
					writer.url(ACTION_RECHARGE), SuperByteNdData.class);
		}

		@Override
		protected void onPostExecute(SuperByteNdData answer)
		{
			if (answer != null && answer.resultState == 10000)
			{
				// Only the local copy of the balance is raised, and balances shown later use it.
				PayUserManager.getInstance().userInfo.coin += amount;
				successListener.onRecharge(new ResultMessage(10000, null, answer.errMsg));
				return;
			}
			// No answer becomes -90 with nothing else. An answer other than 10000 becomes -12,
			// with the server's state as text and its message.
			ResultMessage result = answer == null ? new ResultMessage(-90, null, null)
					: new ResultMessage(-12, String.valueOf(answer.resultState), answer.errMsg);
			// With no message, the generic network error is shown instead.
			if (TextUtils.isEmpty(result.getMessage()))
			{
				ToastUtils.show(R.string.network_error);
			}
			else
			{
				ToastUtils.show(result.getMessage());
			}
			errorListener.onRecharge(result);
		}
	}
}
