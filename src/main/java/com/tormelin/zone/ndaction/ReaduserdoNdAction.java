/*
 * Sends a user's action address to the server through a data request and reports its start and end
 * to an optional callback. A write-kind action first collects text. When the extras name a user,
 * the text is written on the reply screen for a result. Otherwise a dialog asks for the text and
 * adds it as a content query parameter. Any other kind, or a plain address, is sent at once.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.fuchun.reader.R;
import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A user's action on a page, "ndaction:readuserdo(address,kind)": a vote, a comment, a reward. The
 * address is sent to the server; a kind of {@link #KIND_WRITE} first asks the user for a text,
 * sent as its "content". The callback hears the start and the server's message and state.
 */
public class ReaduserdoNdAction extends NdAction
{
	public static final String NAME = "readuserdo";
	/** The action sends a text the user writes (a comment, a reply). */
	public static final int KIND_WRITE = 12;
	/** The reply screen's request; its result carries the reply written. */
	public static final int REQUEST_REPLY = 7001;

	/** Told when the action starts and when the server has answered. */
	public interface ActionCallback
	{
		void onBeginAction();

		/** The server's message and its result state (10000 ok; -1 when it could not be asked). */
		void onEndAction(String message, int messageType);
	}

	/** A form that starts user actions. */
	public interface Listener
	{
	}

	private final Activity activity;
	private final ActionCallback callback;

	public ReaduserdoNdAction(Activity activity, ActionCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	/** Runs the action of the address (an action address or a plain server address). */
	public void run(String url)
	{
		run(url, null);
	}

	/** As run(url); a reply to a comment (the extras name its writer) is written on the reply screen. */
	public void run(String url, Bundle extras)
	{
		ActionInfo info = ActionInfo.parse(url);
		// A plain address is used whole; an action address uses its first argument.
		final String address = info == null ? url : info.getUrl();
		// The kind is the second argument, so "ndaction:readuserdo(u,12)" is a write. A missing or
		// non-numeric kind counts as 0.
		if (info == null || info.getIntArgument(1, 0) != KIND_WRITE)
		{
			send(address);
			return;
		}
		if (extras != null && extras.containsKey(ReplyCommentActivity.ACTION_USERNAME_EXTRA))
		{
			// Nothing is sent here and the callback is not told. The address goes to the reply
			// screen as an extra, and the result comes back to the activity under REQUEST_REPLY.
			activity.startActivityForResult(new Intent(activity, ReplyCommentActivity.class).putExtras(extras)
					.putExtra(ReplyCommentActivity.ACTION_URL_EXTRA, address), REQUEST_REPLY);
			return;
		}
		final EditText input = new EditText(activity);
		input.setId(R.id.action_input);
		new AlertDialog.Builder(activity).setTitle(R.string.action_write_title).setView(input)
				.setPositiveButton(R.string.action_write_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String text = input.getText().toString().trim();
						// Blank or whitespace-only text sends nothing, and the callback never
						// hears.
						if (!TextUtils.isEmpty(text))
						{
							// The text is URL-encoded and joined with & or ?, depending on whether
							// the address already has a query. So "a?x=1" with "hi there" becomes
							// "a?x=1&content=hi%20there".
							send(address + (address.contains("?") ? "&" : "?") + "content=" + Uri.encode(text));
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void send(String address)
	{
		if (callback != null)
		{
			// onBeginAction always comes before either end call.
			callback.onBeginAction();
		}
		// A new request is made for each send; the processed address is fetched and read as a
		// BaseResponse.
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 0, UrlProcessor.process(address),
				ProtocolData.BaseResponse.class, null, null, new LoadCallback<ProtocolData.BaseResponse>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.BaseResponse data, DataPullRequest.CacheEntry entry)
					{
						if (callback != null)
						{
							callback.onEndAction(data.errMsg, data.resultState);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						if (callback != null)
						{
							callback.onEndAction(null, -1);
						}
					}
				}, false);
	}
}
