/*
 * One listener is created per grid cell, with that cell's holder, position and item. When its box
 * is checked, it unchecks the previously checked box and every item, then records this cell as the
 * activity's selection.
 */
package com.tormelin.setting;

import android.widget.CompoundButton;

/**
 * A picture of the grid checked or unchecked: one picture at most is checked, and the pick
 * button is on while one is.
 */
class ImageCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final ImagePickerActivity.ImageAdapter adapter;
	private final ImagePickerActivity.ViewHolder2 holder;
	private final int position;
	private final ImageItem item;

	ImageCheckedListener(ImagePickerActivity.ImageAdapter adapter, ImagePickerActivity.ViewHolder2 holder, int position,
			ImageItem item)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		ImagePickerActivity activity = adapter.getActivity();
		if (isChecked)
		{
			// Skipping this cell's own box keeps it from unchecking the box that has just turned
			// on.
			if (activity.selectedCheckBox != null && activity.selectedCheckBox != holder.checkBox)
			{
				activity.selectedCheckBox.setChecked(false);
			}
			for (ImageItem other : activity.images)
			{
				if (other != null)
				{
					other.setChecked(false);
				}
			}
			activity.selectedIndex = position;
			activity.selectedCheckBox = holder.checkBox;
		}
		item.setChecked(isChecked);
		// Unchecking turns the pick button off, but selectedIndex and selectedCheckBox keep their
		// last values.
		activity.pickButton.setEnabled(isChecked);
	}
}
