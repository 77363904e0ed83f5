/*
 * Follows the line spacing slider on user moves only. The value is shown, set as the preview's
 * vertical spacing, stored and marked modified.
 */
package com.tormelin.setting;

import android.widget.SeekBar;

/**
 * The line spacing slider: the spacing (at least 1) shows, is previewed and kept.
 */
class LineSpacingChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingAll activity;

	LineSpacingChangeListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (!fromUser)
		{
			return;
		}
		// A slider at 0 is treated as 1, so positions 0 and 1 both store spacing 1. The label
		// shows the raised value, not the slider's own.
		int spacing = Math.max(progress, 1);
		activity.lineSpacingValue.setText(String.valueOf(spacing));
		activity.demoPanel.setV_spacing(spacing);
		SettingContent.getInstance().setLineSpacing(spacing);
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
