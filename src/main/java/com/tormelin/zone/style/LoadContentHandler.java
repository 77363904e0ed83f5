/*
 * Handler bound to the main looper, so loadContent always runs on the UI thread whatever thread
 * posts message 0; any other message code is ignored.
 */
package com.tormelin.zone.style;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Loads a page's content once its opening animation is over (message 0). */
class LoadContentHandler extends Handler
{
	private final StyleActivity activity;

	LoadContentHandler(StyleActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			activity.loadContent();
		}
	}
}
