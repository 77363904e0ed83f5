/*
 * Holds one shared VersionInfo, created when the class loads, which every caller of getVersionInfo
 * receives.
 */
package com.tormelin.update;

/**
 * What the app knows of its updates: the version the last update check found (none yet).
 */
public class UpdateManager
{
	private static final VersionInfo versionInfo = new VersionInfo();

	public static VersionInfo getVersionInfo()
	{
		return versionInfo;
	}
}
