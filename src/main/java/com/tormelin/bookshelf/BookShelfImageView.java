/*
 * An ImageView for one shelf cover that is stretched to fill the view and can draw a title over
 * the picture. Callers pick the cover picture and whether text is drawn through showDefaultCover,
 * showFolderCover and setTextShow. onDraw reads the title from the ShelfItemHolder set as the
 * view's tag, so no text appears until that tag is set. Touches tint the cover while it is pressed
 * when effect is on.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fuchun.reader.R;
import com.tormelin.util.DisplayUtil;

/**
 * A cover on the shelf. A book without a cover of its own shows the default cover with its title
 * written on it; a folder shows the folder cover with its name.
 */
public class BookShelfImageView extends ImageView
{
	/**
	 * Starts true, so a freshly inflated cover draws its title once a holder tag is present.
	 */
	private boolean textShow = true;
	private boolean effect = true;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookShelfImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(DisplayUtil.dipToPx(12));
	}

	/** Shows the default cover with the title written on it. */
	void showDefaultCover()
	{
		setImageResource(R.drawable.shelf_default_cover);
		textShow = true;
	}

	public void showFolderCover()
	{
		showFolderCover(true);
	}

	/** Shows the folder cover, with the folder's name on it when asked. */
	public void showFolderCover(boolean withName)
	{
		setImageResource(R.drawable.cover_background_min_folder);
		textShow = withName;
	}

	/** Whether the title is written over the cover (a cover of the book's own needs none). */
	public void setTextShow(boolean show)
	{
		textShow = show;
	}

	/** Whether a touch darkens the cover. */
	public void setEffect(boolean effect)
	{
		this.effect = effect;
		if (!effect)
		{
			clearColorFilter();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (effect && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			setColorFilter(0x40000000);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			clearColorFilter();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Without a ShelfItemHolder tag there is no title to draw, so only the image shows.
		if (textShow && getTag() instanceof ShelfItemHolder)
		{
			String title = ShelfSelectionManager.getDisplayTitle(((ShelfItemHolder) getTag()).getBookItem());
			// Text may use 80% of the width and starts at a tenth, leaving a 10% margin on each
			// side; for a 200px cover breakText keeps as many characters as fit in 160px and draws
			// them from x=20 on a baseline one third down.
			int width = getWidth() - getWidth() / 5;
			int end = textPaint.breakText(title, true, width, null);
			canvas.drawText(title, 0, end, getWidth() / 10, getHeight() / 3, textPaint);
		}
	}
}
