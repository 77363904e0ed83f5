/*
 * Handles the clear dialog's buttons. The OK button disables itself and starts a thread that runs
 * the activity cleanup, builds the cache index, deletes the filtered files under each non-empty
 * cache path while summing the freed amount, clears the index, zeroes the total, and reports the
 * sum on the UI thread. Any other button finishes the activity, and the cancel button first sets
 * scanAborted.
 */
package com.tormelin.setting;

import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.util.cache.CacheFolderCleaner;

import java.io.File;

/**
 * The clear-cache dialog's buttons: clear (the cache store and the cache files, off the main
 * thread), cancel, and stop a scan.
 */
class ClearCacheClickListener implements View.OnClickListener
{
	final ClearCacheActivity activity;

	ClearCacheClickListener(ClearCacheActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_clear_ok)
		{
			// Disabled first, so a second tap cannot start a second cleanup thread.
			v.setEnabled(false);
			new Thread()
			{
				@Override
				public void run()
				{
					activity.runCleanup();
					// Reset before deleting, since a cancel during an earlier scan leaves it true.
					CacheFolderCleaner.scanAborted = false;
					// Built before the loop so the filters can spare the cache and cover files of
					// the books still in the book folder.
					ClearCacheActivity.buildCacheIndex();
					long freed = 0;
					for (String path : ClearCacheActivity.getCachePath())
					{
						// Empty entries are skipped rather than treated as a folder.
						if (path.length() > 0)
						{
							freed += CacheFolderCleaner.delete(new File(path), ClearCacheActivity.getCacheFilter(path, null, null));
						}
					}
					ClearCacheActivity.clearCacheIndex();
					ClearCacheActivity.totalCacheSize = 0;
					// Copied into a final local so the UI-thread runnable can read it.
					final long done = freed;
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							activity.cleanListener.onCleaned(done);
						}
					});
				}
			}.start();
		}
		else
		{
			if (v == activity.cancelButton)
			{
				CacheFolderCleaner.scanAborted = true;
			}
			activity.finish();
		}
	}
}
