package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row whose pressed state a listener may keep from its children.
 */
public class ILinearLayout extends LinearLayout
{
	private OnDispatchSetPressedListener pressedListener;

	public ILinearLayout(Context context)
	{
		super(context);
	}

	public ILinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnDispatchSetPressedListener(OnDispatchSetPressedListener listener)
	{
		pressedListener = listener;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
		if (pressedListener == null || !pressedListener.onDispatchSetPressed(this, pressed))
		{
			super.dispatchSetPressed(pressed);
		}
	}
}
