package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that two fingers zoom; a single tap passes on to the screen, which closes.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener
{
	private final ScaleGestureDetector detector;
	private float scale = 1f;
	private boolean pinched;

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The gesture is kept from its first finger, so a second one can pinch; a lift with no pinch
		// passes on as the tap.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			pinched = false;
		}
		detector.onTouchEvent(event);
		return event.getActionMasked() != MotionEvent.ACTION_UP || pinched;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
		setScaleX(scale);
		setScaleY(scale);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		pinched = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}
}
