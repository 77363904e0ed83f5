/*
 * Applies the orientation setting to a screen. It reads the setting each time, so a screen picks
 * up a change only when this runs again.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tormelin.setting.SettingContent;

/**
 * What every reading screen does once made: it turns as the settings' screen orientation says
 * (0 landscape, 1 as the phone is held, 2 portrait).
 */
public class ActivityHelper
{
	public static void onCreated(Activity activity)
	{
		int orientation = SettingContent.getInstance().getScreenOrientation();
		// Any value other than 0 or 1 falls through to portrait.
		activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
