/*
 * Click handler that makes the screen's style layout load again with refresh(true, false); it does
 * nothing while the screen has no layout yet.
 */
package com.tormelin.zone.style;

import android.view.View;

/** "Change" on a page opened from the user-grade screen: the page loads another selection. */
class ChangeStyleClickListener implements View.OnClickListener
{
	private final StyleActivity activity;

	ChangeStyleClickListener(StyleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (activity.getStyleLayout() != null)
		{
			activity.getStyleLayout().refresh(true, false);
		}
	}
}
