/*
 * Finishes the image picker without setting a result here.
 */
package com.tormelin.setting;

import android.view.View;

/**
 * The gallery grid's back button: leaves with nothing picked.
 */
class PickerBackClickListener implements View.OnClickListener
{
	final ImagePickerActivity activity;

	PickerBackClickListener(ImagePickerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
