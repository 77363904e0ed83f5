/*
 * A click listener that passes a synthetic back-key down event to the activity's onKeyDown, so a
 * tap takes the same path as pressing back.
 */
package com.tormelin.setting;

import android.view.View;
import android.view.KeyEvent;

/**
 * The title bar's back button: leaves as the back key does.
 */
class BackClickListener implements View.OnClickListener
{
	final SettingAll activity;

	BackClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
