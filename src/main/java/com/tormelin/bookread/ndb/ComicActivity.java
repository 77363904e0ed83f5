/*
 * Opens a picture archive, keeps the entries whose names end in a picture extension, sorts them
 * with PinyinNameComparator and shows them in a ListView. The archive stays open for the screen's
 * whole life. getView reads and decodes each picture on demand: straight from the zip, or for a
 * rar by extracting it into memory. onDestroy closes the archive. Any failure while opening leaves
 * the list empty, and the screen then shows a toast and finishes.
 */
package com.tormelin.bookread.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fuchun.reader.R;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.tormelin.BaseActivity;
import com.tormelin.browser.sort.PinyinNameComparator;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A picture book (a .cbz, a zip of pictures, or a .cbr, a rar of them) named by the extra
 * "absolutePath": its pictures one under another, in the order of their names.
 */
public class ComicActivity extends BaseActivity
{
	/** A picture of the book: its name in the archive. */
	public static class ComicItem
	{
		public final String name;

		public ComicItem(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * Filled once in onCreate; after that the adapter only reads it.
	 */
	private final ArrayList<ComicItem> items = new ArrayList<ComicItem>();
	/**
	 * After a successful open exactly one of these is set: rar for a path ending in .cbr in any
	 * case, and zip for every other path.
	 */
	private ZipFile zip;
	private Archive rar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try
		{
			// A missing extra makes the toLowerCase call below throw. The catch turns that into
			// the empty-list case.
			String path = getIntent().getStringExtra("absolutePath");
			ArrayList<String> names = new ArrayList<String>();
			if (path.toLowerCase(Locale.US).endsWith(".cbr"))
			{
				rar = new Archive(new File(path));
				for (FileHeader header : rar.getFileHeaders())
				{
					names.add(header.getFileName());
				}
			}
			else
			{
				zip = new ZipFile(path);
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
				{
					names.add(e.nextElement().getName());
				}
			}
			for (String name : names)
			{
				// Folders and files that are not pictures are dropped. The match ignores case, so
				// 'P01.JPG' counts.
				if (name.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$"))
				{
					items.add(new ComicItem(name));
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		if (items.isEmpty())
		{
			ToastUtils.show(R.string.reader_open_fail);
			finish();
			return;
		}
		// Sorting runs only after the empty check, and the order of this list is the page order
		// the adapter shows.
		Collections.sort(items, new PinyinNameComparator(this));
		ListView pages = new ListView(this);
		pages.setId(R.id.comic_pages);
		pages.setAdapter(new PageAdapter());
		setContentView(pages);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (zip != null)
			{
				zip.close();
			}
			if (rar != null)
			{
				rar.close();
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		super.onDestroy();
	}

	/** The picture of that name in a .cbr, unpacked. */
	private InputStream rarEntry(String name) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Scans every header for each picture shown. Each header with exactly that name is
		// extracted into the same in-memory buffer, which is then decoded in full.
		for (FileHeader header : rar.getFileHeaders())
		{
			if (header.getFileName().equals(name))
			{
				rar.extractFile(header, out);
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** The pictures, each as wide as the screen. */
	private class PageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public ComicItem getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A recycled row is reused only when it is an ImageView.
			ImageView page = view instanceof ImageView ? (ImageView) view : new ImageView(ComicActivity.this);
			// Full width with adjusted view bounds lets each picture's height follow its aspect
			// ratio.
			page.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			page.setAdjustViewBounds(true);
			page.setContentDescription(items.get(position).name);
			// A picture that fails to read or decode leaves the bitmap null, so its row shows
			// empty and the rest of the list still shows.
			Bitmap bitmap = null;
			try
			{
				InputStream in = zip != null ? zip.getInputStream(zip.getEntry(items.get(position).name)) : rarEntry(items.get(position).name);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e)
			{
				LogUtils.e(e);
			}
			page.setImageBitmap(bitmap);
			return page;
		}
	}
}
