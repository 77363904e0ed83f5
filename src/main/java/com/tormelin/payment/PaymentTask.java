/*
 * Static helpers that run a payment's two server calls on AsyncTasks and turn the answers into
 * ResultMessages. createOrderTask sends the entity's processed buy address and passes toResult's
 * message to an OrderCallback. createPurchaseTask builds an action-10022 request from the entity's
 * fields and hands either the resource's path, content and read type, or a result message, to a
 * Callback. recordPurchase and reportFailure are standalone helpers for after a payment.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.FileUtils;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import org.json.JSONObject;

import java.io.File;

/**
 * The server's side of a payment: the order (the entity's buy address, action 1101: pay for it
 * from the user's balance; a monthly plan says whether it renews by itself) and the purchase
 * (action 10022: where the bought resource is read). The server
 * answers 10000 when paid, 10011 when the balance is short, 10003 when the session is gone.
 */
public class PaymentTask
{
	public static final int ACTION_ORDER = 1101;
	public static final int ACTION_PURCHASE = 10022;

	/** Receives what a purchase gives: where the resource is, or why there is none. */
	public interface Callback
	{
		/**
		 * Called on the main thread, from onPostExecute, with a path that has already been
		 * processed.
		 */
		void onDataReady(String path, String content, int readType);

		/**
		 * Receives toResult's message, so a failed purchase arrives with code -90 or -12.
		 */
		void onResultMessage(ResultMessage message);
	}

	/** The purchase's answer: the resource's address, its text and how it is read. */
	static class PurchaseResponse extends SuperByteNdData<PurchaseResponse>
	{
		/**
		 * Filled from the answer; path goes through UrlProcessor before it reaches the callback.
		 */
		String path;
		String content;
		int readType;
	}

	/** A dialog telling a payment's result: its title, the step's text and the server's message. */
	public static class ResultDialogBuilder extends CommonDialog.Builder
	{
		public ResultDialogBuilder(Activity activity)
		{
			super(activity);
		}

		/**
		 * Returns this, so the calls can be chained.
		 */
		public CommonDialog.Builder setResult(int titleRes, ResultMessage result, int messageRes)
		{
			setTitle(titleRes);
			String message = getContext().getString(messageRes);
			// A null result, or one with an empty message, leaves only the step's text; otherwise
			// the server's message goes on its own line below it.
			if (result != null && !TextUtils.isEmpty(result.getMessage()))
			{
				message += "\n" + result.getMessage();
			}
			setMessage(message);
			return this;
		}
	}

	/** Sends the order; the answer is handed to the callback as a result message. */
	static AsyncTask<PaymentEntity, Void, ResultMessage> createOrderTask(final OrderCallback callback)
	{
		return new AsyncTask<PaymentEntity, Void, ResultMessage>()
		{
			@Override
			protected ResultMessage doInBackground(PaymentEntity... entities)
			{
				// Only the first entity is used; any further arguments to execute are ignored.
				String url = UrlProcessor.process(entities[0].getUrl());
				// Resource type 6 appends autorenew as 1 or 0 from DisplayUtil's checkbox state;
				// it uses '&', so the processed address must already carry a query.
				if (entities[0].getResType() == 6)
				{
					url += "&autorenew=" + (DisplayUtil.isMonthlyPayChecked() ? 1 : 0);
				}
				// The answer is read as the base class, since only its state and message count for
				// an order.
				return toResult(new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, ACTION_ORDER, url,
						SuperByteNdData.class));
			}

			@Override
			protected void onPostExecute(ResultMessage result)
			{
				// Runs on the main thread, so the callback may touch dialogs.
				callback.onResultMessage(result);
			}
		};
	}

	/**
	 * Asks where the bought resource is; a paid answer goes to onDataReady, any other to
	 * onResultMessage.
	 */
	static AsyncTask<ResultMessage, Void, Object> createPurchaseTask(Activity activity, final PaymentEntity entity,
			final String extraInfo, final Callback callback)
	{
		return new AsyncTask<ResultMessage, Void, Object>()
		{
			@Override
			protected Object doInBackground(ResultMessage... messages)
			{
				PurchaseResponse answer = requestPurchase(entity, extraInfo);
				// Returns either the PurchaseResponse itself or a ResultMessage; onPostExecute
				// tells them apart by type.
				return answer != null && answer.resultState == 10000 ? answer : toResult(answer);
			}

			@Override
			protected void onPostExecute(Object result)
			{
				if (result instanceof PurchaseResponse)
				{
					PurchaseResponse answer = (PurchaseResponse) result;
					// Only path is processed here, on the main thread; content and readType pass
					// through unchanged.
					callback.onDataReady(UrlProcessor.process(answer.path), answer.content, answer.readType);
				}
				else
				{
					callback.onResultMessage((ResultMessage) result);
				}
			}
		};
	}

	private static PurchaseResponse requestPurchase(PaymentEntity entity, String extraInfo)
	{
		// The request goes to the action address with the entity's fields rather than to its buy
		// address; NetWriter adds the session when a user is signed in.
		NetWriter writer = new NetWriter();
		writer.append("bookid", entity.getBookId());
		writer.append("chapterid", entity.getChapterId());
		writer.append("restype", entity.getResType());
		writer.append("price", entity.getPrice());
		// extra is sent only when it is non-null; an empty string is still sent.
		if (extraInfo != null)
		{
			writer.append("extra", extraInfo);
		}
		// The action id appears twice, once for DataPullRequest and once in the address as
		// actionid.
		return new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, ACTION_PURCHASE, writer.url(ACTION_PURCHASE),
				PurchaseResponse.class);
	}

	/** No answer is a failure (-90); 10000 is paid; any other state is a server error (-12). */
	static ResultMessage toResult(SuperByteNdData<?> answer)
	{
		if (answer == null)
		{
			return new ResultMessage(-90);
		}
		if (answer.resultState == 10000)
		{
			// On success errMsg is still passed along as the message, so any text the server
			// attaches can be shown.
			return new ResultMessage(10000, null, answer.errMsg);
		}
		// The server's state goes along as text: a 10011 answer gives ResultMessage(-12, "10011",
		// errMsg), so callers can still tell which state it was.
		return new ResultMessage(-12, String.valueOf(answer.resultState), answer.errMsg);
	}

	/** Keeps the paid resource on this device under its purchase id, with the address it is read from. */
	static void recordPurchase(PaymentEntity entity)
	{
		// Without a purchase id nothing is written, because the id names the record file.
		if (TextUtils.isEmpty(entity.getPurchaseId()))
		{
			return;
		}
		try
		{
			// The record is a JSON object with a single key, downloadUrl, holding the entity's
			// unprocessed buy address, encoded as UTF-8.
			byte[] record = new JSONObject().put("downloadUrl", entity.getUrl()).toString().getBytes("UTF-8");
			FileUtils.writeBytes(record, new File(PathUtils.buildPath("/purchase/" + entity.getPurchaseId())));
		}
		catch (Exception e)
		{
			// Any failure, whether JSON or file, is logged and dropped; the caller is not told.
			com.tormelin.changdulib.util.LogUtils.e(e);
		}
	}

	/** Tells the user why the payment failed. */
	static void reportFailure(ResultMessage result)
	{
		// A server message takes precedence; otherwise the generic pay_fail string is shown.
		if (result != null && !TextUtils.isEmpty(result.getMessage()))
		{
			ToastUtils.show(result.getMessage());
		}
		else
		{
			ToastUtils.show(R.string.pay_fail);
		}
	}
}
