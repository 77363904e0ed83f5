/*
 * Runs one push-notice fetch off the main thread and turns the answer into a status-bar
 * notification. doInBackground asks DataPullRequest for the action's data as a Response_1016.
 * AsyncTask then hands that result to onPostExecute on the main thread. There it is dropped unless
 * usable, or else put into a custom RemoteViews layout and posted under the fixed id, with a tap
 * that opens Changdu.
 */
package com.tormelin.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fuchun.reader.R;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Fetches the server's push notice and posts it as a notification that opens the main screen.
 */
class PushNoticeTask extends AsyncTask<String, Void, ProtocolData.Response_1016>
{
	/** The push notice (the code names no action id: the stand-in answers it). */
	static final int ACTION_PUSH_NOTICE = 1016;
	/** One push notice at a time: a new one replaces the last. */
	static final int NOTIFICATION_ID = 1237;
	/**
	 * Used only in onPostExecute, on the main thread, for strings, resources, the package name and
	 * the notification service.
	 */
	private final Context context;

	PushNoticeTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected ProtocolData.Response_1016 doInBackground(String... params)
	{
		return new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, ACTION_PUSH_NOTICE,
				new NetWriter().url(ACTION_PUSH_NOTICE), ProtocolData.Response_1016.class);
	}

	@Override
	protected void onPostExecute(ProtocolData.Response_1016 notice)
	{
		// Only a non-null answer with state 10000 and some content is posted. Anything else,
		// including a failed fetch that yields null, ends silently.
		if (notice == null || notice.resultState != 10000 || TextUtils.isEmpty(notice.content))
		{
			return;
		}
		// An empty or null title falls back to the app's name, so the layout's title line is never
		// blank.
		String title = TextUtils.isEmpty(notice.title) ? context.getString(R.string.app_name) : notice.title;
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = notice.content;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The layout must hold the image, text_title and text views that are set below.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.sign_notification_layout);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.text_title, title);
		contentView.setTextViewText(R.id.text, notice.content);
		notification.contentView = contentView;
		// This is the main/launcher intent a home screen sends, aimed at Changdu. NEW_TASK is
		// needed to start an activity from outside one, and RESET_TASK_IF_NEEDED lets a tap resume
		// the app much as its launcher icon does.
		Intent top = new Intent(Intent.ACTION_MAIN);
		top.addCategory(Intent.CATEGORY_LAUNCHER);
		top.setComponent(new ComponentName(context.getPackageName(), Changdu.class.getName()));
		top.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notification.contentIntent = PendingIntent.getActivity(context, 0, top, 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
