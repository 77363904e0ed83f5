/*
 * Enters edit mode: closes the popup menu if it is open, marks the activity and list view as
 * editing, then posts an EditModeDelayedTask.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.view.View;

class EditModeClickListener implements View.OnClickListener
{
	final BookShelfActivity shelfActivity;

	EditModeClickListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (shelfActivity.mPopupMenu.isShowing())
		{
			shelfActivity.mPopupMenu.dismiss(shelfActivity.mActivity, shelfActivity.mWifiImage, false);
		}

		shelfActivity.mEditMode = true;
		shelfActivity.mListView.setEditState(shelfActivity.mEditMode);

		// A Handler built here posts to the calling thread's looper, so the task runs on that
		// thread after 500 ms.
		Handler handler = new Handler();
		EditModeDelayedTask task = new EditModeDelayedTask(this);
		handler.postDelayed(task, 500L);
	}
}
