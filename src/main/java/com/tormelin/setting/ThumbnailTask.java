/*
 * Loads one grid thumbnail. The constructor tags the ImageView with the path and clears it; run
 * decodes the file scaled to the activity's itemSize and posts the bitmap to the UI thread. There
 * it is set only if the view's tag still equals this path, so a recycled cell ignores a late
 * result.
 */
package com.tormelin.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a gallery picture at about the size of a grid cell and shows it in its cell, unless
 * the cell shows another picture by then.
 */
class ThumbnailTask implements Runnable
{
	final ImagePickerActivity.ImageAdapter adapter;
	private final String path;
	private final ImageView imageView;

	ThumbnailTask(ImagePickerActivity.ImageAdapter adapter, String path, ImageView imageView)
	{
		this.adapter = adapter;
		this.path = path;
		this.imageView = imageView;
		imageView.setTag(path);
		imageView.setImageDrawable(null);
	}

	@Override
	public void run()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(1, adapter.getActivity().itemSize);
		// The first pass reads only the size; the sample step is the shorter side over the cell
		// side, at least 1. Example: 4000×3000 with itemSize 250 gives 3000/250 = 12.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / side);
		options.inJustDecodeBounds = false;
		final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		adapter.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (path.equals(imageView.getTag()))
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
