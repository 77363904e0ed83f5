/*
 * Runnable for a worker thread that deletes the smart adapter's picked files. It copies
 * selectedPaths, deletes each file, removes the paths from the shelf and reloads the shelf paths.
 * It then posts row removal and clearing of the picks to the adapter's handler, and finally calls
 * updateOnUiThread(0).
 */
package com.tormelin.browser.iconifiedText;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the picked files of the smart list off the UI thread and takes them off the shelf; the
 * list loses their rows on the UI thread.
 */
class DeleteTask implements Runnable {
	private final FileGroupAdapter adapter;

	DeleteTask(FileGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// The copy is taken before anything is deleted, so the same paths drive the deletes, the
		// shelf update and the posted row removal.
		final ArrayList<String> paths = new ArrayList<String>(adapter.selectedPaths);
		for (String path : paths) {
			new File(path).delete();
		}
		adapter.browser.removeBookshelfItems(paths);
		adapter.browser.loadBookshelfPaths();
		adapter.handler.post(new Runnable() {
			@Override
			public void run() {
				// A copy is iterated so that entries can be removed from scannedFiles inside the
				// loop without a ConcurrentModificationException.
				for (FileEntry entry : new ArrayList<FileEntry>(adapter.scannedFiles)) {
					if (paths.contains(entry.getPath())) {
						adapter.removeItem(entry);
						adapter.scannedFiles.remove(entry);
					}
				}
				adapter.selectedPaths.clear();
			}
		});
		adapter.browser.updateOnUiThread(0);
	}
}
