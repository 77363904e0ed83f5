/*
 * Toggles one of two sign-in options on the settings activity: a click on either everyday-sign
 * view flips everydaySignEnabled, and any other view flips suspendingSignEnabled. Each branch
 * flips the activity's field, stores the new value through DisplayUtil, then sets the button's
 * selected state from it, so field, stored value and button stay in step.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;
import com.tormelin.util.DisplayUtil;

/**
 * Turns the daily sign-in reminder, or the shelf's sign-in button, on or off.
 */
class SignClickListener implements View.OnClickListener
{
	final SettingAll activity;

	SignClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.everyday_sign || id == R.id.everyday_sign_selected)
		{
			activity.everydaySignEnabled = !activity.everydaySignEnabled;
			DisplayUtil.setEverydaySignEnabled(activity.everydaySignEnabled);
			activity.everydaySignButton.setSelected(activity.everydaySignEnabled);
		}
		else
		{
			activity.suspendingSignEnabled = !activity.suspendingSignEnabled;
			DisplayUtil.setSuspendingSignEnabled(activity.suspendingSignEnabled);
			activity.suspendingSignButton.setSelected(activity.suspendingSignEnabled);
		}
	}
}
