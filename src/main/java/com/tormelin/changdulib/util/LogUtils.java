/*
 * Sends errors and info to Android's log under one tag; String.valueOf makes a null message print
 * as "null".
 */
package com.tormelin.changdulib.util;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtils
{
	private static final String TAG = "reader";

	public static void e(Throwable t)
	{
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	public static void info(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}
}
