/*
 * On a touch-down while the static popup field is set, closes the popup and consumes the event so
 * the row's own click does not fire; every other event passes on.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

/** A touch on a comment row closes the controls' popup. */
class PanelTouchListener implements View.OnTouchListener
{
	PanelTouchListener(StyleCommentFormView form, View row)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && StyleCommentFormView.popupWindow != null)
		{
			StyleCommentFormView.dismissPopup();
			return true;
		}
		return false;
	}
}
