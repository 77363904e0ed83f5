/*
 * Accepts every folder, plus every file whose absolute path is not a key in
 * ClearCacheActivity.cacheFileNames; when that index is null, every file is accepted.
 */
package com.tormelin.setting;

import java.io.File;
import java.io.FileFilter;

/**
 * The files of a cache folder that may go: all but the cache and cover files of the books in the
 * book folder (ClearCacheActivity.cacheFileNames); folders, to look into.
 */
class CacheFileFilter implements FileFilter
{
	final String imei;
	final String familyId;
	final String path;
	final String[] mainPaths;

	CacheFileFilter(String imei, String familyId, String path, String[] mainPaths)
	{
		this.imei = imei;
		this.familyId = familyId;
		this.path = path;
		this.mainPaths = mainPaths;
	}

	@Override
	public boolean accept(File file)
	{
		// Folders always pass, so the cleaner can look inside them; whether a folder itself is
		// removed is left to the caller.
		if (file.isDirectory())
		{
			return true;
		}
		// A null index lets every file go; otherwise only paths missing from the index pass.
		return ClearCacheActivity.cacheFileNames == null
				|| !ClearCacheActivity.cacheFileNames.containsKey(file.getAbsolutePath());
	}
}
