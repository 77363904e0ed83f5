/*
 * Writes each event id and label as one info line under the 'Analytics' tag; the context is never
 * read.
 */
package com.tormelin;

import android.content.Context;
import android.util.Log;

/**
 * Records usage events. No analytics service is wired in: events go to the log.
 */
public class Analytics
{
	public static void onEvent(Context context, String eventId, String label)
	{
		Log.i("Analytics", eventId + " " + label);
	}
}
