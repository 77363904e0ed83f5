/*
 * Finishes the switch into edit mode after the delay set by EditModeClickListener, reaching the
 * activity through that listener. Both layouts restore the header and refresh the edit state. List
 * mode also turns off the parent's sliding and updates the edit views, panel and adapter, while
 * table mode rebuilds the shelf.
 */
package com.tormelin.bookshelf;

import com.tormelin.home.Changdu;
import com.tormelin.payment.BaseRunnable;

class EditModeDelayedTask extends BaseRunnable
{
	final EditModeClickListener clickListener;

	EditModeDelayedTask(EditModeClickListener listener)
	{
		clickListener = listener;
	}

	@Override
	public void run()
	{
		if (clickListener.shelfActivity.mIsListMode)
		{
			clickListener.shelfActivity.mListView.restoreHeader();
			clickListener.shelfActivity.mListView.refreshEditState();
			((Changdu)clickListener.shelfActivity.getParent()).setSlidingEnable(false);
			clickListener.shelfActivity.refreshEditViews();
			clickListener.shelfActivity.updateEditPanel();
			clickListener.shelfActivity.mListAdapter.notifyDataSetChanged();
		}
		else
		{
			clickListener.shelfActivity.mListView.restoreHeader();
			clickListener.shelfActivity.mListView.refreshEditState();
			clickListener.shelfActivity.refreshShelf(false);
		}
	}
}
