/*
 * On a broadcast with a non-zero "notification_flag", it replaces the local reminder notification
 * id 1236. The new one uses a custom layout with the app icon and a text that includes the app
 * name. Tapping it opens `Changdu` the way the launcher does.
 */
package com.tormelin.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fuchun.reader.R;

public class RepeatNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int intExtra = intent.getIntExtra("notification_flag", 0);
		if(intExtra != 0){
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling the old notification first makes the new one post fresh and show its
			// ticker again.
			manager.cancel(1236);
			
			String text = context.getString(R.string.local_notification_text, context.getString(R.string.app_name));
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = text;
			// Auto-cancel removes the notification when tapped; insistent makes its sound repeat
			// until it is cancelled or the notification shade is opened.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.local_notification_layout);
			contentView.setImageViewResource(R.id.image, R.drawable.icon);
			contentView.setTextViewText(R.id.text, text);
			notification.contentView = contentView;
			
			// MAIN with LAUNCHER plus reset-task brings an existing app task forward as a launcher
			// tap would. NEW_TASK is required because a receiver context is not an activity.
			Intent top = new Intent(Intent.ACTION_MAIN);
			top.addCategory(Intent.CATEGORY_LAUNCHER);
			top.setComponent(new ComponentName(context.getPackageName(),Changdu.class.getName()));
			top.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with no flags reuses a matching existing `PendingIntent`.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, top, 0);
			notification.contentIntent = pendingIntent;
			
			manager.notify(1236, notification);
		}
	}
}
