/*
 * Records for each guide, in a private preferences file named "guide", whether it has been shown.
 * Each enum constant's name is its key.
 */
package com.tormelin.common.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * The guides shown once to a new reader, each remembered when it has been shown.
 */
public class GuideManager
{
	public enum GuideType
	{
		shelf
	}

	private static SharedPreferences prefs()
	{
		return ApplicationInit.appContext.getSharedPreferences("guide", Context.MODE_PRIVATE);
	}

	public static boolean isGuideShown(GuideType type)
	{
		return prefs().getBoolean(type.name(), false);
	}

	public static void setGuideShown(GuideType type)
	{
		// commit writes at once, so the flag holds even if the app stops right after.
		prefs().edit().putBoolean(type.name(), true).commit();
	}
}
