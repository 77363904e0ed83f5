/*
 * A LinearLayout whose two touch hooks can be handed to listeners: one decides interception in
 * place of the default, the other can stop the pressed state from being passed to the children.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row whose pressed state a listener may keep from its children.
 */
public class ILinearLayout extends LinearLayout
{
	/** May take a touch from the row's children. */
	public interface OnInterceptTouchListener
	{
		boolean onInterceptTouchEvent(MotionEvent event);
	}

	private OnDispatchSetPressedListener pressedListener;
	private OnInterceptTouchListener interceptListener;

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

	public void setOnInterceptTouchListener(OnInterceptTouchListener listener)
	{
		interceptListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// With a listener set, its answer alone decides; the default is not consulted.
		return interceptListener != null ? interceptListener.onInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
		// The children receive the pressed state unless the listener returns true.
		if (pressedListener == null || !pressedListener.onDispatchSetPressed(this, pressed))
		{
			super.dispatchSetPressed(pressed);
		}
	}
}
