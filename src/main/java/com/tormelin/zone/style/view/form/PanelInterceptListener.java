/*
 * Intercepts every touch on the row while the shared static popup exists and is showing, so the
 * row's children never get it; otherwise it returns false and touches pass through.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;

import com.tormelin.common.view.ILinearLayout;

/** While the controls' popup shows, a comment row keeps touches from its children (the tap closes the popup). */
class PanelInterceptListener implements ILinearLayout.OnInterceptTouchListener
{
	PanelInterceptListener(StyleCommentFormView form)
	{
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return StyleCommentFormView.popupWindow != null && StyleCommentFormView.popupWindow.isShowing();
	}
}
