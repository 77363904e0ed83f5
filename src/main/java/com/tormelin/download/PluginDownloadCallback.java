/*
 * Filter for walking the open activities; it calls onFinish on each one that implements the
 * plug-in callback.
 */
package com.tormelin.download;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.plugin.PluginManager;

/**
 * Tells every open screen that waits on a plug-in that its download has finished; it accepts none,
 * so the search visits them all.
 */
class PluginDownloadCallback implements ActivityStack.ActivityFilter
{
	final DownloadData data;

	PluginDownloadCallback(DownloadData data)
	{
		this.data = data;
	}

	@Override
	public boolean accept(BaseActivity activity)
	{
		if (activity instanceof PluginManager.PluginCallback)
		{
			((PluginManager.PluginCallback) activity).onFinish();
		}
		// Never accepting keeps the walk going, so every matching activity is told.
		return false;
	}
}
