/*
 * Reads the saving brightness level from the reading-settings preferences (30 when none is stored)
 * and applies a level to one activity's window as its screenBrightness.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.tormelin.ApplicationInit;
import com.tormelin.setting.SettingContent;

/**
 * Power saving: with SettingContent's power mode at POWER_SAVE_MODE, the screens dim their window
 * to the saving level (a percentage of full brightness).
 */
public class SavePower
{
	public static final int POWER_SAVE_MODE = 1;
	private static final SavePower instance = new SavePower();

	public static SavePower getInstance()
	{
		return instance;
	}

	public int getCurrentLevel()
	{
		return ApplicationInit.appContext.getSharedPreferences(SettingContent.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("power_level", 30);
	}

	public void apply(Activity activity, int level)
	{
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// The level is clamped to 1..100 and scaled to 0..1: 30 gives 0.3, 0 gives 0.01 and 150
		// gives 1.0.
		params.screenBrightness = Math.max(1, Math.min(100, level)) / 100f;
		activity.getWindow().setAttributes(params);
	}
}
