/*
 * Finds the tapped view's position among four option ids and applies that index as both the
 * keep-screen-on setting and the highlight. Views that are not in the list change nothing.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * A tap on one of the keep-screen-on options.
 */
class ScreenOnClickListener implements View.OnClickListener
{
	final SettingAll activity;

	ScreenOnClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int[] ids = { R.id.screen_on_1, R.id.screen_on_2, R.id.screen_on_3, R.id.screen_on_4 };
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == v.getId())
			{
				activity.setKeepScreenOn(i);
				activity.highlightScreenOn(i);
			}
		}
	}
}
