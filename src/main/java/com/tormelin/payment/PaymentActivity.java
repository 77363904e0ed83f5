/*
 * A screen listing the user's auto-renewed monthly plans: onCreate builds a PaymentMetaDetail over
 * the list and its empty view and loads it, and onDestroy releases it. AutoRenewCloseShow asks for
 * confirmation and, on yes, runs a CloseTask that calls the close address off the main thread.
 * When the answer arrives on the main thread, state 10000 removes the row at that position;
 * otherwise the server's message or a network error is shown.
 */
package com.tormelin.payment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.zone.personal.PaymentMetaDetail;
import com.fuchun.reader.R;

/**
 * The user's auto-renewed monthly plans; each one's close button asks, then closes it on the
 * server (the item's close address) and takes it off the list.
 */
public class PaymentActivity extends BaseActivity
{
	/**
	 * Created in onCreate and destroyed in onDestroy; AutoRenewCloseShow works on its own detail
	 * argument rather than on this field.
	 */
	PaymentMetaDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_auto_renew);
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		detail = new PaymentMetaDetail(this, (ListView) findViewById(R.id.auto_payment_list),
				findViewById(R.id.auto_payment_empty));
		detail.load();
	}

	@Override
	protected void onDestroy()
	{
		detail.destroy();
		super.onDestroy();
	}

	/** Asks whether to close the auto-renewal at the position; yes closes it on the server. */
	public void AutoRenewCloseShow(final PaymentMetaDetail detail, final int position, final String closeUrl)
	{
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.hite_humoral);
		// The item is read when the dialog is built, so the book name is the one at that position
		// at that moment.
		builder.setMessage(getString(R.string.payment_auto_close_confirm, detail.getItem(position).bookName));
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// closeUrl goes through UrlProcessor first; the position is fixed now and used
				// unchanged when the answer arrives.
				new CloseTask(detail, position).execute(UrlProcessor.process(closeUrl));
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Static, so it holds no reference to the activity, only the detail and the row position.
	 */
	private static class CloseTask extends AsyncTask<String, Void, SuperByteNdData>
	{
		private final PaymentMetaDetail detail;
		private final int position;

		CloseTask(PaymentMetaDetail detail, int position)
		{
			this.detail = detail;
			this.position = position;
		}

		@Override
		protected SuperByteNdData doInBackground(String... urls)
		{
			// Uses action id 0 with the processed close address and reads the answer as the plain
			// base class, because only its state and message are checked.
			return new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, 0, urls[0], SuperByteNdData.class);
		}

		@Override
		protected void onPostExecute(SuperByteNdData answer)
		{
			// There are three outcomes: state 10000 removes the row; any other answer with a
			// message shows that message; no answer at all, or one with an empty message, shows
			// the network error.
			if (answer != null && answer.resultState == 10000)
			{
				detail.remove(position);
			}
			else if (answer != null && !TextUtils.isEmpty(answer.errMsg))
			{
				ToastUtils.show(answer.errMsg);
			}
			else
			{
				ToastUtils.show(R.string.network_error);
			}
		}
	}
}
