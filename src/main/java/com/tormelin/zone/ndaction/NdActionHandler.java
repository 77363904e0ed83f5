/*
 * A Handler bound to the main looper, so messages sent from worker threads are handled on the UI
 * thread.
 */
package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Looper;

/**
 * Told on the main thread when an action a screen started has run; a screen that needs no word
 * hands null.
 */
public class NdActionHandler extends Handler
{
	public NdActionHandler()
	{
		super(Looper.getMainLooper());
	}
}
