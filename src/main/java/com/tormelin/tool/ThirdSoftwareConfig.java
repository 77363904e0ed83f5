/*
 * Builds the path of voice.apk inside the folder named by the label_third_software string, through
 * PathUtils.buildPath.
 */
package com.tormelin.tool;

import com.fuchun.reader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.PathUtils;

/**
 * Where the downloaded speech tool's package is kept before it is installed.
 */
public class ThirdSoftwareConfig
{
	public static String getApkPath()
	{
		return PathUtils.buildPath("/" + ApplicationInit.appContext.getString(R.string.label_third_software) + "/voice.apk");
	}
}
