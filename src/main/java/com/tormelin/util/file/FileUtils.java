/*
 * Copies a file by streaming it through a 4096-byte buffer into a target whose folder is created
 * first.
 */
package com.tormelin.util.file;

import com.tormelin.changdulib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
			// Any failure, including a missing source, is logged and reported as false.
			writeFile(new FileInputStream(src), new File(dest));
			return true;
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return false;
		}
	}

	/** Writes the stream to the file, making its folder, and closes the stream. */
	public static void writeFile(InputStream in, File dest) throws IOException
	{
		// mkdirs does nothing when the folder exists. dest must include a parent folder in its
		// path.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
