/*
 * Reacts to the paid-chapter dialog closing by resetting the reading activity's dialog, chapter
 * and waiting state, which it reaches through the owning callback's loader.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

import com.tormelin.util.DisplayUtil;

/**
 * Once the paid-chapter dialog is gone, the reader holds none, is back at the chapter it shows,
 * waits no more and may prompt again.
 */
class WmlDialogDismissListener implements DialogInterface.OnDismissListener
{
	final WmlPullCallback owner;

	WmlDialogDismissListener(WmlPullCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		TextViewerActivity activity = owner.loader.activity;
		// Only the dialog the activity still holds is forgotten; a newer dialog that has taken its
		// place stays referenced.
		if (activity.wmlDialog == dialog)
		{
			activity.wmlDialog = null;
		}
		// Any chapter that was being fetched is abandoned, and the index falls back to the chapter
		// on screen.
		activity.chapterIndex = activity.shownIndex;
		if (activity.textDraw != null)
		{
			activity.textDraw.setWaiting(false);
		}
		DisplayUtil.setPromptEnabled(true);
	}
}
