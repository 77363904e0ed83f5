/*
 * Lets the user pick a background picture: row 0 opens the image picker, and the other rows are
 * the regular files found in the wallpaper download folder. Both routes end in pick, which returns
 * the absolute path as the "path" extra with RESULT_OK and closes the screen.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.download.DownloadData;

import java.io.File;
import java.util.ArrayList;

/**
 * The background pictures to choose from: the wallpapers downloaded into their folder, and the
 * gallery. The picture picked goes back as "path".
 */
public class WallpaperListActivity extends BaseActivity
{
	private static final int REQUEST_GALLERY = 1;
	private final ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_wallpaper_list);
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.wallpaper_from_gallery));
		// listFiles returns null when the folder does not exist or cannot be read; then only the
		// gallery row is shown. Subfolders are skipped, so files and names stay aligned.
		File[] found = new File(PathUtils.buildPath("/" + DownloadData.getDirName(DownloadData.TYPE_WALLPAPER))).listFiles();
		if (found != null)
		{
			for (File file : found)
			{
				if (file.isFile())
				{
					files.add(file);
					names.add(file.getName());
				}
			}
		}
		ListView list = (ListView) findViewById(R.id.wallpaper_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
				{
					startActivityForResult(new Intent(WallpaperListActivity.this, ImagePickerActivity.class), REQUEST_GALLERY);
				}
				else
				{
					// Rows are shifted by the gallery row: position 3 is files.get(2).
					pick(files.get(position - 1).getAbsolutePath());
				}
			}
		});
	}

	private void pick(String path)
	{
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying a "path" extra is passed on; backing out of the picker gives no
		// data, and this screen stays open.
		if (requestCode == REQUEST_GALLERY && data != null && data.getStringExtra("path") != null)
		{
			pick(data.getStringExtra("path"));
		}
	}
}
