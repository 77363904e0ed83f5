/*
 * Shows a toast with the freed size, as formatted by CacheFolderCleaner, once the cache folder
 * cleaner reports it is done, then finishes the ClearCacheActivity that created this listener.
 */
package com.tormelin.setting;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;
import com.tormelin.util.cache.CacheFolderCleaner;

/**
 * The cache is cleared: says how much was freed and closes the dialog.
 */
class ClearCacheListener implements CacheFolderCleaner.CleanListener
{
	final ClearCacheActivity activity;

	ClearCacheListener(ClearCacheActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCleaned(long freedBytes)
	{
		ToastUtils.showFormatted(R.string.clear_cache_done, CacheFolderCleaner.formatSize(freedBytes));
		activity.finish();
	}
}
