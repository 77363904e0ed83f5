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
}
