/*
 * Holds the latest version string an update check recorded, read through getLatestVersion.
 */
package com.tormelin.update;

/**
 * The newest version of the app an update check found; empty when none was found.
 */
public class VersionInfo
{
	String latestVersion = "";

	public String getLatestVersion()
	{
		return latestVersion;
	}
}
