/*
 * Lists the files directly inside a folder whose names end with a given suffix.
 */
package com.tormelin.util.file;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists files.
 */
public class FileListUtils
{
	/** The files directly in the folder whose names end with the filter ("" for all). */
	public static ArrayList<File> listFiles(File dir, String filter)
	{
		ArrayList<File> out = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				// Both names are lower-cased, and every name ends with "", so an empty filter
				// keeps all files. Subfolders are left out and not entered.
				if (f.isFile() && f.getName().toLowerCase().endsWith(filter.toLowerCase()))
				{
					out.add(f);
				}
			}
		}
		return out;
	}
}
