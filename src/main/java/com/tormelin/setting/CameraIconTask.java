/*
 * A Runnable that, wherever it runs, posts to the adapter's activity UI thread and sets the image
 * view from resId parsed as an int.
 */
package com.tormelin.setting;

import android.widget.ImageView;

/**
 * Shows the camera tile's icon (a drawable resource id, as text) in the first cell of the grid.
 */
class CameraIconTask implements Runnable
{
	final ImagePickerActivity.ImageAdapter adapter;
	private final String resId;
	private final ImageView imageView;

	CameraIconTask(ImagePickerActivity.ImageAdapter adapter, String resId, ImageView imageView)
	{
		this.adapter = adapter;
		this.resId = resId;
		this.imageView = imageView;
	}

	@Override
	public void run()
	{
		adapter.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// resId must be decimal digits; any other text makes parseInt throw on the UI
				// thread.
				imageView.setImageResource(Integer.parseInt(resId));
			}
		});
	}
}
