/*
 * Maps the chosen dialog row to an engine number, stores it through TtsConfig, sets the settings
 * label to match and closes the dialog.
 */
package com.tormelin.setting;

import android.content.DialogInterface;
import com.fuchun.reader.R;
import com.tormelin.tts.TtsConfig;

/**
 * The reading voice picked: item 1 is engine 0, item 0 engine 1.
 */
class SoundTypeChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	SoundTypeChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Row 1 stores engine 0; every other row, not only row 0, stores engine 1, and the label
		// on the next line uses the same test.
		TtsConfig.setEngineType(which == 1 ? 0 : 1);
		activity.soundTypeValue.setText(which == 1 ? R.string.sndtt_name : R.string.iflytek);
		dialog.dismiss();
	}
}
