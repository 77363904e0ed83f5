/*
 * Shows the advert popup centred over the activity's decor view. It then appends today and a comma
 * to the KEY_DAYS list it was built with.
 */
package com.tormelin.home;

import android.app.Activity;
import android.view.Gravity;

/**
 * Opens the app advert's popup over the screen, unless it is closing, and records the day in the
 * days it was shown.
 */
class AdvertShowRunnable implements Runnable
{
	private final Activity activity;
	private final String days;
	private final String today;

	AdvertShowRunnable(Activity activity, String days, String today)
	{
		this.activity = activity;
		this.days = days;
		this.today = today;
	}

	@Override
	public void run()
	{
		// A finishing activity's window can't host the popup, so the run ends without showing it
		// or recording the day.
		if (activity.isFinishing())
		{
			return;
		}
		AppAdvertDialog.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// The days value is the list as it stood when this was built; e.g. "a," plus "b" stores
		// "a,b,".
		AppAdvertDialog.preferences.edit().putString(AppAdvertDialog.KEY_DAYS, days + today + ",").commit();
	}
}
