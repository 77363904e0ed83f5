/*
 * Holds the two candidate paths for one folder, as built by PathUtils.getPathInfo. The primary
 * path is null when the external storage was not usable, and hasPrimaryPath tells whether to take
 * it or the secondary path.
 */
package com.tormelin.changdulib.util.storage;

/**
 * Where a folder of the app is: on the external storage (primary) and in the app's own storage
 * (secondary), for when the external one is not there.
 */
public class PathInfo
{
	private final String primaryPath;
	private final String secondaryPath;

	PathInfo(String primaryPath, String secondaryPath)
	{
		this.primaryPath = primaryPath;
		this.secondaryPath = secondaryPath;
	}

	public boolean hasPrimaryPath()
	{
		return primaryPath != null;
	}

	public String getPrimaryPath()
	{
		return primaryPath;
	}

	public String getSecondaryPath()
	{
		return secondaryPath;
	}
}
