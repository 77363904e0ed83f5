package com.tormelin.setting;

import android.content.Context;

import com.tormelin.ApplicationInit;

/**
 * The reading settings, as the settings screen keeps them.
 */
public class SettingContent
{
	private static final SettingContent instance = new SettingContent();

	public static SettingContent getInstance()
	{
		return instance;
	}

	/** The font chosen for reading (kept by the settings screen in "font"). */
	public String getFontName()
	{
		return ApplicationInit.appContext.getSharedPreferences("font", Context.MODE_PRIVATE).getString("fontStyleDayMode", "");
	}
}
