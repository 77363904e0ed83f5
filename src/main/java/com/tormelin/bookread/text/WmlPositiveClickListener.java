/*
 * Handles the buy button of the paid-chapter dialog: it closes the dialog and the waiting mark,
 * then loads with the choice stored in the button's tag.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/**
 * The paid-chapter dialog's "buy": closes it and buys with the first choice (the button's tag).
 */
class WmlPositiveClickListener implements View.OnClickListener
{
	final WmlPullCallback owner;

	WmlPositiveClickListener(WmlPullCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		TextViewerActivity activity = owner.loader.activity;
		if (activity.wmlDialog != null)
		{
			activity.wmlDialog.dismiss();
		}
		activity.hideWaiting();
		// A tag of any other type, or no tag, only closes the dialog and loads nothing.
		if (view.getTag() instanceof ProtocolData.MulityWMLInfo)
		{
			activity.loadWml((ProtocolData.MulityWMLInfo) view.getTag(), null);
		}
	}
}
