/*
 * When the broadcast carries a non-zero "push_notification_flag" (a missing extra counts as 0), it
 * starts a `PushNoticeTask` with an empty argument. Any `Throwable` is swallowed, so the receiver
 * never crashes.
 */
package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int flag = intent.getIntExtra("push_notification_flag", 0);
		if (flag != 0)
		{
			try
			{
				PushNoticeTask pushNoticeTask = new PushNoticeTask(context);
				pushNoticeTask.execute("");
			}
			catch (Throwable e)
			{
			}
		}
	}
}
