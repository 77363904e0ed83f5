/*
 * Handles every click in the app advert popup: the advert view follows the link kept in its tag,
 * and any click closes the shared popup.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.zone.ndaction.ActionExecutor;

/**
 * The app advert's popup: a tap on the advert opens its link (the view's tag), then the popup
 * closes, as it does on its close button.
 */
class AdvertClickListener implements View.OnClickListener
{
	private final Activity activity;

	AdvertClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String href = (String) v.getTag();
		if (v.getId() == R.id.advert && !TextUtils.isEmpty(href))
		{
			// ndaction: links are run inside the app by ActionExecutor; any other link goes out
			// through ACTION_VIEW to whatever app handles it.
			if (href.startsWith("ndaction:"))
			{
				ActionExecutor.getInstance(activity).execute(href, false);
			}
			else
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
			}
		}
		// Runs for every click, including the close button and an advert without a link, so any
		// tap closes the popup.
		AppAdvertDialog.popupWindow.dismiss();
	}
}
