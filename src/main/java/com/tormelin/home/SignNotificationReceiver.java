/*
 * Posts the daily sign reminder as notification id 6666, using a custom layout with the app name
 * as title and a text built from it. Tapping the notification opens `Changdu` the way the launcher
 * does.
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

import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fuchun.reader.R;

public class SignNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int intExtra = intent.getIntExtra("push_sign_notification_flag", 0);
		// Posted only for a logged-in session that has not signed in yet today, while the settings'
		// daily sign reminder is on; with no session nothing happens.
		if(intExtra != 0 && SessionManager.getCurrentUser() != null  && !SessionManager.getCurrentUser().signedToday && DisplayUtil.isEverydaySignEnabled()){
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Any earlier sign reminder is removed first, so only one is ever shown and its ticker
			// replays.
			manager.cancel(6666);
			
			String title = context.getString(R.string.app_name);
			String text = context.getString(R.string.sign_notification_text, title);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = text;
			// Auto-cancel clears the notification when tapped; insistent repeats its sound until
			// it is cancelled or the shade is opened.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
			
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.sign_notification_layout);
			contentView.setImageViewResource(R.id.image, R.drawable.icon);
			contentView.setTextViewText(R.id.text_title, title);
			contentView.setTextViewText(R.id.text, text);
			notification.contentView = contentView;
			
			// Launcher-style intent: NEW_TASK is needed outside an activity, and reset-task brings
			// an existing task forward.
			Intent top = new Intent(Intent.ACTION_MAIN);
			top.addCategory(Intent.CATEGORY_LAUNCHER);
			top.setComponent(new ComponentName(context.getPackageName(),Changdu.class.getName()));
			top.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with no flags lets repeated broadcasts reuse one matching
			// `PendingIntent`.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, top, 0);
			notification.contentIntent = pendingIntent;
			
			// Id 6666 is distinct from the repeat reminder's 1236, so both notifications can be
			// shown at once.
			manager.notify(6666, notification);
		}
	}
}
