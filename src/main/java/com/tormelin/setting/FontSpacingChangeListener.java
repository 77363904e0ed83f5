/*
 * Follows the font spacing slider. Each user move shows the value, sets it as the preview's
 * horizontal spacing, stores it and marks the settings modified.
 */
package com.tormelin.setting;

import android.widget.SeekBar;

/**
 * The font spacing slider: the spacing shows, is previewed and kept.
 */
class FontSpacingChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingAll activity;

	FontSpacingChangeListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made in code, such as setting the slider's start position, are ignored, so they
		// neither store a value nor mark a change.
		if (!fromUser)
		{
			return;
		}
		activity.fontSpacingValue.setText(String.valueOf(progress));
		activity.demoPanel.setH_spacing(progress);
		SettingContent.getInstance().setFontSpacing(progress);
		activity.demoPanel.invalidate();
		SettingContent.getInstance().setModified(true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
