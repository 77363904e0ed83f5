/*
 * Reads app-wide settings from the private 'setting' preferences through one shared instance. The
 * preferences are fetched again on every call through ApplicationInit.appContext, so none of this
 * works before the application's onCreate has set that context.
 */
package com.tormelin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in the "setting" preferences.
 */
public class AppSettings
{
	private static final AppSettings instance = new AppSettings();

	public static AppSettings getInstance()
	{
		return instance;
	}

	private SharedPreferences prefs()
	{
		return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** True when the reader chose "man" on the first start. */
	public boolean isGenderMale()
	{
		return prefs().getInt("first_select_gender", -1) == 1;
	}

	/** Whether the settings screens may change anything. */
	public boolean isSettingEnabled()
	{
		return prefs().getBoolean("setting_enabled", true);
	}
}
