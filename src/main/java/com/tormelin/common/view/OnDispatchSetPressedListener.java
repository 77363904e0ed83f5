/*
 * Callback through which ILinearLayout asks before passing a press down to its children.
 */
package com.tormelin.common.view;

import android.view.View;

/** Hears a row passing its pressed state on to its children; true keeps it from them. */
public interface OnDispatchSetPressedListener
{
	boolean onDispatchSetPressed(View view, boolean pressed);
}
