package com.tormelin.util.file;

import com.tormelin.changdulib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies.
 */
public class FileUtils
{
	/** Copies the file, making the target's folder; false when it fails. */
	public static boolean copyFile(String src, String dest)
	{
		try
		{
			new File(dest).getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return false;
		}
	}
}
