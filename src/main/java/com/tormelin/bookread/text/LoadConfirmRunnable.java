/*
 * Built around a PageLoadThread and run on the UI thread to show a confirm dialog. Confirming
 * calls loadNextPage(true) on a new background thread, which keeps the load off the UI thread.
 * Cancelling clears both the activity's overlay and the reader view's waiting state, so the reader
 * responds again.
 */
package com.tormelin.bookread.text;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fuchun.reader.R;

/**
 * Asks, on the UI thread, whether to load the chapter now (over a network that costs): yes loads it
 * off the UI thread, no stops waiting.
 */
class LoadConfirmRunnable implements Runnable
{
	final PageLoadThread loader;

	LoadConfirmRunnable(PageLoadThread loader)
	{
		this.loader = loader;
	}

	@Override
	public void run()
	{
		final TextViewerActivity activity = loader.activity;
		new AlertDialog.Builder(activity).setTitle(R.string.confirm_load_title).setMessage(R.string.confirm_load_message)
				.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								loader.loadNextPage(true);
							}
						}.start();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.hideWaiting();
						activity.textDraw.setWaiting(false);
					}
				}).show();
	}
}
