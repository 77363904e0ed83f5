/*
 * Maps the first orientation view to 0, the second to 1 and any other view to 2, then changes and
 * highlights that option the same way the dialog does.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * A tap on one of the orientation options (portrait, landscape, as the system turns).
 */
class OrientationClickListener implements View.OnClickListener
{
	final SettingAll activity;

	OrientationClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int option = v.getId() == R.id.screen_orientation_1 ? 0 : v.getId() == R.id.screen_orientation_2 ? 1 : 2;
		activity.changeOrientation(option);
		activity.highlightOrientation(option);
	}
}
