/*
 * Two static helpers: one makes arrow-key changes of a SeekBar reach a listener's
 * onStopTrackingTouch, the other turns page markup into styled text.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Content views' helpers.
 */
public class ContentFormatter
{
	/** A change made with the arrow keys ends as a drag does: the listener's onStopTrackingTouch. */
	public static void bindSeekBar(final SeekBar seekBar, final SeekBar.OnSeekBarChangeListener listener)
	{
		// Replaces any key listener already set on the seek bar.
		seekBar.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP
						&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
				{
					listener.onStopTrackingTouch(seekBar);
				}
				// Returning false leaves the key to the SeekBar, so the progress still moves.
				return false;
			}
		});
	}

	/** A page text's markup (colours, breaks) as styled text. */
	public static CharSequence format(Context context, CharSequence text)
	{
		return text == null ? "" : Html.fromHtml(text.toString());
	}
}
