/*
 * An AlertDialog subclass with a Builder that returns its own type from setTitle(int).
 */
package com.tormelin.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog, made through its {@link Builder}, or built in place where a screen fills it.
 */
public class CommonDialog extends AlertDialog
{
	public CommonDialog(Context context)
	{
		super(context);
	}

	/** Builds the app's dialogs: title, message, buttons and choice lists as an AlertDialog has them. */
	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}

		@Override
		public Builder setTitle(int titleId)
		{
			// Only this setter keeps the Builder type; the other setters return
			// AlertDialog.Builder.
			super.setTitle(titleId);
			return this;
		}
	}
}
