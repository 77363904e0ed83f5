/*
 * The email button sends the report text now shown in the info view as feedback; any other view
 * this listener is attached to closes the screen.
 */
package com.tormelin.setting;

import android.view.View;

import com.fuchun.reader.R;

/**
 * The network check's buttons: send the report as feedback, or leave.
 */
class NetCheckClickListener implements View.OnClickListener
{
	final NetCheckActivity activity;

	NetCheckClickListener(NetCheckActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_email)
		{
			activity.sendFeedback(activity.infoView.getText().toString());
		}
		else
		{
			activity.finish();
		}
	}
}
