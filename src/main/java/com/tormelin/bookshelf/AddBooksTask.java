/*
 * Background task that gives every selected book the same target path, then refreshes the shelf,
 * leaves edit mode and resets the adapter on the UI thread.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;

class AddBooksTask extends AsyncTask<Void, Void, Boolean> {

	// 父Activity
	final BookShelfActivity activity;
	// 目标路径
	private final String targetPath;

	/**
	 * Constructor.
	 */
	AddBooksTask(BookShelfActivity activity, String targetPath) {
		this.activity = activity;
		this.targetPath = targetPath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showWaiting(1);
	}

	/**
	 * Each selected item goes to setBookTitle with targetPath, and the shared selection is then
	 * emptied so the next edit starts with nothing selected.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {

		// 操作选择的书籍
		for (int i = 0; i < activity.mSelectedItems.size(); i++) {

			// 指定路径
			activity.setBookTitle(activity.mSelectedItems.get(i),
					targetPath);
		}

		// clear
		activity.mSelectedItems.clear();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		activity.refreshShelf(true);

		activity.updateEditMode(false);

		activity.resetTableAdapter();

		// The operating flag is cleared only after the shelf, edit mode and adapter have been
		// updated.
		activity.mIsOperating = false;
		activity.hideWaiting();
	}

}
