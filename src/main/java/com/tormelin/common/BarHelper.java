/*
 * Gives bar heights in pixels for layout: a fixed title bar and the platform's status bar.
 */
package com.tormelin.common;

import android.app.Activity;

import com.tormelin.util.DisplayUtil;

/** Measures of the screens' bars. */
public class BarHelper
{
	/** The height of a screen's title bar. */
	public static int getTitleBarHeight(Activity activity)
	{
		return DisplayUtil.dipToPx(48.0F);
	}

	/** The height of the system's status bar. */
	public static int getStatusBarHeight(Activity activity)
	{
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
