/*
 * Flips the activity's delete-resource flag on each tap and swaps the checkbox background between
 * its selected and unselected drawables, so the image always matches the flag.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.fuchun.reader.R;

class CheckboxClickListener implements View.OnClickListener
{
	final BookShelfActivity shelfActivity;

	CheckboxClickListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onClick(View view)
	{
		if (shelfActivity.mDeleteResource)
		{
			shelfActivity.mDeleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
			shelfActivity.mDeleteResource = false;
		}
		else
		{
			shelfActivity.mDeleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_sel);
			shelfActivity.mDeleteResource = true;
		}
	}
}
