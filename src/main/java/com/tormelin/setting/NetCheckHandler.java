/*
 * Runs on the main looper, so messages posted from background work can touch views. An update
 * message scrolls the report to its end, and any other message ends the run.
 */
package com.tormelin.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;

/**
 * The network check's progress: new lines scroll into view (1), an error (4) or the end (8) of
 * the diagnosis end the run.
 */
class NetCheckHandler extends Handler
{
	final NetCheckActivity activity;

	NetCheckHandler(NetCheckActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == NetCheckActivity.MSG_UPDATE)
		{
			activity.scrollView.fullScroll(View.FOCUS_DOWN);
		}
		else
		{
			// Any code other than update counts as an end. The email button is enabled in both
			// cases, but only MSG_FINISH shows the done toast; every other code shows the error
			// toast.
			activity.traceRunning = false;
			activity.emailButton.setEnabled(true);
			ToastUtils.show(msg.what == NetCheckActivity.MSG_FINISH ? R.string.net_check_done : R.string.net_check_error);
		}
	}
}
