/*
 * Builds the app's paths from the external storage root. Everything sits under basePath plus
 * getAppFolder, and the book folder is "books" inside it. The helpers make folders and check free
 * room with StatFs before handing out a path. Stored paths are shortened relative to sdRoot by
 * toRelativePath and restored by decodePath. The static fields are computed once, when the class
 * loads, so they keep the root as it was then.
 */
package com.tormelin.changdulib.util.storage;

import android.os.Environment;

import com.tormelin.ApplicationInit;
import android.os.StatFs;

import java.io.File;

/**
 * Where the app keeps its files: a folder of its own on the external storage.
 */
public class PathUtils
{
	/** The external storage's root. */
	public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** The external storage's root, with a trailing slash. */
	public static String sdRoot = basePath + "/";

	/** The app's folder, with a trailing slash. */
	public static String storageRoot = buildPath("/");

	/** The book folder, relative to {@link #sdRoot}, with a trailing slash. */
	public static String getBookDir()
	{
		// Cuts sdRoot off the book path: with root "/sdcard", "/sdcard/Reader/books" gives
		// "Reader/books/".
		return getBookPath().substring(sdRoot.length()) + "/";
	}

	/** The folder the file browser starts in: the book folder. */
	public static String getRootPath()
	{
		// Rebuilds the absolute book folder with a trailing slash, for example
		// "/sdcard/Reader/books/".
		return sdRoot + getBookDir();
	}

	/** The app's folder of unpacked files, relative to {@link #storageRoot}. */
	public static String getTempDir()
	{
		return "temp/";
	}

	/** The app's folder under the storage root, with a leading slash. */
	public static String getAppFolder()
	{
		return "/Reader";
	}

	/** The absolute path of a path relative to the app's folder ("/download" and the like). */
	public static String buildPath(String relative)
	{
		// relative is appended as is, so it needs a leading slash: "/download" gives basePath +
		// "/Reader/download".
		return basePath + getAppFolder() + relative;
	}

	/** The folder of the books on the shelf. */
	public static String getBookPath()
	{
		return buildPath("/books");
	}

	/** The book folder on the external storage. */
	public static String getPrimaryPath()
	{
		return getBookPath();
	}

	/** The book folder in the app's own storage, for when the external one is not there. */
	public static String getSecondaryPath()
	{
		// Relies on ApplicationInit.appContext being set.
		return new File(ApplicationInit.appContext.getFilesDir(), "books").getAbsolutePath();
	}

	/**
	 * The folder of that name under the app's folder, made, with a trailing slash; null when the
	 * storage has less free room than asked for.
	 */
	public static String getWritableDir(String dir, long minFreeBytes)
	{
		File folder = new File(buildPath("/" + dir));
		// The folders are made first because StatFs needs a path that exists.
		folder.mkdirs();
		// A limit of 0 or less skips the free-room check.
		if (minFreeBytes > 0 && new StatFs(folder.getPath()).getAvailableBytes() < minFreeBytes)
		{
			return null;
		}
		// The separator is '/' on Android, so the result ends in a slash.
		return folder.getAbsolutePath() + File.separator;
	}

	/** Whether a path relative to the app's folder names a file at all (is not empty). */
	public static boolean isValidPath(String relative)
	{
		return relative != null && relative.trim().length() > 0;
	}

	/** The absolute path of a file relative to the app's folder, its parent folder made. */
	public static String getAbsolutePath(String relative)
	{
		// Adds a leading slash when it is missing, since buildPath joins the path straight onto
		// the app folder; "a.txt" and "/a.txt" both give ".../Reader/a.txt". No free-room check is
		// done.
		return getAbsolutePath(relative.startsWith("/") ? relative : "/" + relative, 0);
	}

	/**
	 * The absolute path of a file relative to the app's folder, its parent folder made; null when
	 * the storage has less free room than asked for.
	 */
	public static String getAbsolutePath(String relative, long minFreeBytes)
	{
		File file = new File(buildPath(relative));
		File dir = file.getParentFile();
		// Only the parent folder is made; the file itself is not created.
		dir.mkdirs();
		if (minFreeBytes > 0 && new StatFs(dir.getPath()).getAvailableBytes() < minFreeBytes)
		{
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * The folder of that path under the app's folder on the external storage (when it is there and
	 * has the free room asked for) and in the app's own storage.
	 */
	public static PathInfo getPathInfo(String relative, long minFreeBytes)
	{
		File primary = new File(buildPath(relative));
		// The external folder counts only when storage is mounted, the folder exists or can be
		// made, and, if asked, it has the free room. The && chain stops at the first failure, so
		// nothing is made on unmounted storage.
		boolean usable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& (primary.isDirectory() || primary.mkdirs())
				&& (minFreeBytes <= 0 || new StatFs(primary.getPath()).getAvailableBytes() >= minFreeBytes);
		// The secondary path is always given, but its folder is not made here.
		return new PathInfo(usable ? primary.getAbsolutePath() : null,
				new File(ApplicationInit.appContext.getFilesDir(), relative).getAbsolutePath());
	}

	/** The folder of the books on the shelf, as the file browser names it. */
	public static String getShelfDirectory()
	{
		return getPrimaryPath();
	}

	/** The other folder of shelf books, in the app's own storage. */
	public static String getAlternateShelfDirectory()
	{
		return getSecondaryPath();
	}

	/** A path as the stores keep it: relative to the storage root when it lies under it. */
	public static String toRelativePath(String path)
	{
		// Null and paths outside sdRoot pass through unchanged.
		return path != null && path.startsWith(sdRoot) ? path.substring(sdRoot.length()) : path;
	}

	/** The absolute path of a path kept by {@link #toRelativePath}. */
	public static String decodePath(String path)
	{
		// A path without a leading '/' is taken as relative to sdRoot: "Reader/books/a.txt" gives
		// "/sdcard/Reader/books/a.txt". Absolute paths and null pass through unchanged.
		return path == null || path.startsWith("/") ? path : sdRoot + path;
	}
}
