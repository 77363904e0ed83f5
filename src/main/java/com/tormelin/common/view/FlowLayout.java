/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule, so the two must
 * stay alike: a child starts a new line when it would cross the right padding and its line already
 * holds something. Gone children are skipped and take no gap.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line where one is full.
 */
public class FlowLayout extends ViewGroup
{
	/**
	 * Space in raw pixels, both between children on a line and between lines.
	 */
	private static final int GAP = 8;

	public FlowLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > left padding test puts a child wider than the row on a line alone, with no
			// empty line before it. With width 300, no padding and three 120 px children, x goes
			// 0, 128, 256, and 256 + 120 > 300 moves the third down.
			if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft())
			{
				x = getPaddingLeft();
				y += lineHeight + GAP;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + GAP;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The width is the spec's size whatever its mode; the height ends after the last line plus
		// the bottom padding.
		setMeasuredDimension(width, y + lineHeight + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft())
			{
				x = getPaddingLeft();
				y += lineHeight + GAP;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + GAP;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
