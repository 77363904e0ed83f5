/*
 * Filter that accepts only the open font activity; it also carries the finished download's data.
 */
package com.tormelin.download;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.setting.TypefaceActivity;

/**
 * Finds the open font screen, which takes a finished font download.
 */
class TypefaceDownloadCallback implements ActivityStack.ActivityFilter
{
	final DownloadData data;

	TypefaceDownloadCallback(DownloadData data)
	{
		this.data = data;
	}

	@Override
	public boolean accept(BaseActivity activity)
	{
		return activity instanceof TypefaceActivity;
	}
}
