/*
 * Clears the static popup reference on dismissal, so the touch and intercept listeners stop
 * treating a closed popup as open.
 */
package com.tormelin.zone.style.view.form;

import android.widget.PopupWindow;

/** The comment controls' popup has closed: none is showing any more. */
class PopupDismissListener implements PopupWindow.OnDismissListener
{
	PopupDismissListener(StyleCommentFormView form)
	{
	}

	@Override
	public void onDismiss()
	{
		StyleCommentFormView.popupWindow = null;
	}
}
