/*
 * Starts the camera for the image picker: an empty gallery entry is inserted first and its Uri
 * kept in the activity's selectedUri, then the capture intent is sent with request code 1, so the
 * picker's result handling finds the photo at that Uri.
 */
package com.tormelin.setting;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;

/**
 * The camera tile: takes a photo into the gallery (request 1), which the picker then returns.
 */
class TakePhotoClickListener implements View.OnClickListener
{
	final ImagePickerActivity.ImageAdapter adapter;

	TakePhotoClickListener(ImagePickerActivity.ImageAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		ImagePickerActivity activity = adapter.getActivity();
		activity.selectedUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If the insert returned null, the camera is started without an output Uri.
		if (activity.selectedUri != null)
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.selectedUri);
		}
		try
		{
			// Without a camera app the start throws ActivityNotFoundException, which becomes a
			// toast instead of a crash.
			activity.startActivityForResult(intent, 1);
		}
		catch (ActivityNotFoundException e)
		{
			ToastUtils.show(R.string.tip_no_camera);
		}
	}
}
