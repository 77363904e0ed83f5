/*
 * Finds the check behind the tapped row or check and flips its selected state in the dialog view.
 * Nothing is stored until the confirm button copies these states.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * A tap on a row or check of the page settings dialog turns its check over.
 */
class PageSettingClickListener implements View.OnClickListener
{
	final SettingAll activity;

	PageSettingClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		int check;
		if (id == R.id.panel_save_one_line || id == R.id.checkBox_save_one_line)
		{
			check = R.id.checkBox_save_one_line;
		}
		else if (id == R.id.panel_always_turn_next || id == R.id.check_always_turn_next)
		{
			check = R.id.check_always_turn_next;
		}
		else
		{
			// Any other view falls through to the sound-key check.
			check = R.id.checkBox_turn_by_soundkey;
		}
		View view = activity.pageSettingView.findViewById(check);
		view.setSelected(!view.isSelected());
	}
}
