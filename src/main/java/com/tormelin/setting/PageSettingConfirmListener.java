/*
 * On confirm, reads the selected state of the three checks in the page settings view, writes them
 * into the shared settings, marks them modified and closes the dialog.
 */
package com.tormelin.setting;

import android.content.DialogInterface;
import android.view.View;
import com.fuchun.reader.R;

/**
 * Keeps the page settings as their checks show them.
 */
class PageSettingConfirmListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	PageSettingConfirmListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		View view = activity.pageSettingView;
		SettingContent settings = SettingContent.getInstance();
		// The checks are read through selected, not checked, because PageSettingClickListener
		// toggles their selection.
		settings.setSaveOneLine(view.findViewById(R.id.checkBox_save_one_line).isSelected());
		settings.setAlwaysTurnNext(view.findViewById(R.id.check_always_turn_next).isSelected());
		settings.setTurnBySoundKey(view.findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
		settings.setModified(true);
		dialog.dismiss();
	}
}
