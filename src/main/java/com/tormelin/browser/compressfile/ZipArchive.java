/*
 * Reads a zip through java.util.zip.ZipFile: an instance lists the entry names for one path, and
 * the static unzip extracts entries to disk. Errors are logged and turned into an empty list or a
 * -90 result instead of being thrown.
 */
package com.tormelin.browser.compressfile;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file: the names of its entries, and unpacking it.
 */
public class ZipArchive implements CompressFile
{
	private final String path;

	public ZipArchive(String path)
	{
		this.path = path;
	}

	/** The entry names in the order the file holds them; empty when it can't be read. */
	public ArrayList<String> getEntryNames()
	{
		// Every call reopens the file; getFileList goes through here, so it reads the zip once per
		// call.
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			ZipFile zip = new ZipFile(path);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				names.add(e.nextElement().getName());
			}
			zip.close();
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		return names;
	}

	/** The names of the files it holds (its folders left out). */
	public ArrayList<String> getFileList()
	{
		ArrayList<String> files = new ArrayList<String>();
		for (String name : getEntryNames())
		{
			// Folder entries in a zip end with '/', so "a/" is dropped and "a/b.txt" is kept.
			if (!name.endsWith("/"))
			{
				files.add(name);
			}
		}
		return files;
	}

	/**
	 * Unpacks the zip into the folder (null: the zip's own folder), only the named entry when one is
	 * given; entries that would land outside the folder are skipped. Code 0 on success, -90 on
	 * failure.
	 */
	public static ResultMessage unzip(String zipPath, String destDir, String entryName)
	{
		try
		{
			File dest = destDir != null ? new File(destDir) : new File(zipPath).getParentFile();
			// The canonical form resolves ".." and links, and the trailing separator keeps a
			// sibling with a longer name from passing the prefix check; with base /d/, the entry
			// "../x" resolves to /x and is skipped.
			String base = dest.getCanonicalPath() + File.separator;
			ZipFile zip = new ZipFile(zipPath);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				ZipEntry entry = e.nextElement();
				File out = new File(dest, entry.getName());
				// && binds first, so an entry is skipped when a name was asked for and differs, or
				// when it would land outside the folder, whatever its name.
				if (entryName != null && !entryName.equals(entry.getName()) || !out.getCanonicalPath().startsWith(base))
				{
					continue;
				}
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				FileUtils.writeFile(zip.getInputStream(entry), out);
			}
			zip.close();
			// Code 0 also comes back when entryName matched no entry.
			return new ResultMessage(0);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return new ResultMessage(-90);
		}
	}
}
