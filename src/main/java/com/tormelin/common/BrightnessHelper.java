/*
 * Hands control of screen brightness back to the system for one window.
 */
package com.tormelin.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The window's brightness.
 */
public class BrightnessHelper
{
	/** Gives the window's brightness back to the system setting. */
	public static void restoreBrightness(Activity activity)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		// The window applies changed attributes only when they are set back.
		activity.getWindow().setAttributes(lp);
	}
}
