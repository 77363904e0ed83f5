/*
 * Draws a vertical list of adapter items centred on the current one and turns it by vertical
 * drags. Every row is twice the text size high, and measuring, drawing and touch handling all use
 * that same height. setCurrentItem is the only place the index changes. It clamps the index to the
 * adapter's range and notifies the listeners, and the touch handler goes through it.
 */
package com.tormelin.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle, the visible items around it;
 * dragging up or down turns it one item per row height.
 */
public class WheelView extends View
{
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private Drawable foreground;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * The Y position at the last whole step taken, so a leftover part of a drag carries into the
	 * next move.
	 */
	private float lastY;

	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The text size in pixels sets the row height, so it is set here before any measuring.
		paint.setTextSize(DisplayUtil.dipToPx(16));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter)
	{
		this.adapter = adapter;
		invalidate();
	}

	public void setWheelForeground(int resource)
	{
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	/** Moves to the item, kept within the adapter's items; listeners hear of a change. */
	public void setCurrentItem(int index)
	{
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, nothing changes and no listener is called.
		if (count == 0)
		{
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem)
		{
			int old = currentItem;
			currentItem = index;
			// A copy of the list is iterated, so a listener may add listeners during the callback.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
			{
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	private int itemHeight()
	{
		// With a 24-pixel text size, a row is 48 pixels high.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Asks for visibleItems rows: 5 rows of 48 pixels ask for 240, which resolveSize limits to
		// what the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int height = itemHeight();
		int middle = getHeight() / 2;
		if (adapter != null)
		{
			// Integer division makes the range symmetric: 5 gives -2 to 2, and an even count such
			// as 4 also gives -2 to 2, so five rows are drawn.
			for (int i = -visibleItems / 2; i <= visibleItems / 2; i++)
			{
				CharSequence text = adapter.getItemText(currentItem + i);
				// A null text leaves its row empty.
				if (text != null)
				{
					paint.setColor(i == 0 ? 0xFF1E88E5 : 0xFF9E9E9E);
					// ascent is negative, so subtracting half of ascent plus descent puts the
					// middle of the text on the row's centre line.
					float y = middle + i * height - (paint.ascent() + paint.descent()) / 2;
					canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
				}
			}
		}
		if (foreground != null)
		{
			// The foreground covers one row height around the centre, over the current item.
			foreground.setBounds(0, middle - height / 2, getWidth(), middle + height / 2);
			foreground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops the parent, such as a scroll view, from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up turns to later items. The cast drops partial rows toward zero:
			// with 48-pixel rows, a 100-pixel drag gives 2 steps and leaves 4 pixels pending.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0)
			{
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		default:
			break;
		}
		// Returning true for every event keeps the move events coming after the down event.
		return true;
	}
}
