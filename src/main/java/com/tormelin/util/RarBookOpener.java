/*
 * Extracts one entry of a rar book on a background thread and hands the resulting file back on the
 * activity's UI thread. open starts a new thread for each call. unpack walks the archive's headers
 * and writes the first matching entry into the temp folder. The callback always runs, with null
 * when nothing matched or extraction failed.
 */
package com.tormelin.util;

import android.app.Activity;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.tormelin.changdulib.reader.ChapterSource;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.favorite.data.FavoriteEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Unpacks the file of a note's book from its rar (the entry named by the note's archive path, else
 * the first text file, which the reader shows of a rar),
 * off the UI thread, into the app's temp folder.
 */
public class RarBookOpener
{
	public interface Callback
	{
		/** On the UI thread; file is null when it could not be unpacked. */
		void onOpened(FavoriteEntry entry, File file);
	}

	public static void open(final Activity activity, final FavoriteEntry entry, final Callback callback)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				final File file = unpack(entry.getAbsolutePath(), entry.getArchivePath());
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						callback.onOpened(entry, file);
					}
				});
			}
		}.start();
	}

	private static File unpack(String rarPath, String entryName)
	{
		try
		{
			Archive archive = new Archive(new File(rarPath));
			try
			{
				for (FileHeader header : archive.getFileHeaders())
				{
					String name = header.getFileName().replace('\\', '/');
					// Names are compared with forward slashes. The first file entry equal to the
					// note's path wins, or, when there is no path, the first text file.
					if (!header.isDirectory() && (entryName != null ? name.equals(entryName) : ChapterSource.isText(name)))
					{
						// Only the entry's last name part is kept, so entries with the same name
						// from different books write to the same temp file.
						File out = new File(PathUtils.getAbsolutePath(PathUtils.getTempDir() + new File(name).getName()));
						OutputStream stream = new FileOutputStream(out);
						archive.extractFile(header, stream);
						stream.close();
						return out;
					}
				}
			}
			finally
			{
				// Closing sits in finally so the archive is also closed on the early return from
				// inside the loop.
				archive.close();
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		return null;
	}
}
