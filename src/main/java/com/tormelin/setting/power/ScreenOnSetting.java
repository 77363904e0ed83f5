/*
 * Reads and writes the keep-screen-on option under "keep_screen_on" in the same preferences file
 * as SettingContent, so restoreDefaults also clears it back to 0.
 */
package com.tormelin.setting.power;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.setting.SettingContent;

/**
 * How long the reader keeps the screen on: a place in options_keep_screen_on (0 as the system
 * does, 1 five minutes, 2 ten minutes, 3 always).
 */
public class ScreenOnSetting
{
	public static int getOption()
	{
		return ApplicationInit.appContext.getSharedPreferences(SettingContent.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("keep_screen_on", 0);
	}

	public static void setOption(int option)
	{
		ApplicationInit.appContext.getSharedPreferences(SettingContent.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt("keep_screen_on", option).apply();
	}
}
