/*
 * Splits a chapter into pages, kept as a list of start offsets, and draws the page at pageIndex.
 * setText, a settings change or a size change calls relayout. relayout paginates only once the
 * view has a size; until then the offset wanted waits in pendingOffset. Pagination, drawing and
 * the page text all find line ends with lineEnd, so they agree on where lines break. Touches, page
 * turns, listen mode and percent jumps move pageIndex, and each change goes through pageShown,
 * which sets the content description, redraws and tells the listener.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.common.BitmapUtils;
import com.tormelin.setting.SettingContent;
import com.tormelin.tts.ListenPosition;

import java.util.ArrayList;

/**
 * The reader's page: lays the current chapter's text out in pages with the reading settings and
 * draws the current one. A tap on the left or right third, or a swipe, turns the page; a tap in the
 * middle asks for the menu. Past the chapter's first or last page the listener is asked to go on.
 * The page's text is also its content description, as a screen reader reads it.
 */
public class TextDraw extends View
{
	/** What the page listens to: the reader's menu and its chapters. */
	public interface PageListener
	{
		/** A tap in the middle of the page. */
		void onCenterTap();

		/** Paging went past the chapter's last (forward) or first page. */
		void onChapterEdge(boolean forward);

		/** Another page shows. */
		void onPageChanged();
	}

	public static final int MODE_IDLE = 0;
	/** The page is being turned by a finger. */
	public static final int MODE_TOUCH = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Start offsets of the pages, always beginning at 0 once laid out, and empty until the view
	 * has a size. When a line is kept, each start is the offset of the previous page's last line.
	 */
	private final ArrayList<Integer> pageStarts = new ArrayList<Integer>();
	private String text = "";
	private String title = "";
	private int pageIndex;
	/** The offset to show once the page is laid out (Integer.MAX_VALUE: the last page). */
	private int pendingOffset;
	private int mode = MODE_IDLE;
	private boolean waiting;
	private boolean endOfBook;
	/** The next page starts with this page's last line (保留一行). */
	private boolean keptLine;
	private boolean playBookMode;
	private boolean listenSettingShown;
	private float scrollOffset;
	private float lineSpacing;
	private float margin;
	private float downX;
	private float downY;
	private PageListener listener;
	/** The sentence listen mode speaks, marked on the page (-1: none). */
	private int listenStart = -1;
	private int listenEnd = -1;

	public TextDraw(Context context)
	{
		this(context, null);
	}

	public TextDraw(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applySettings();
	}

	public void setPageListener(PageListener listener)
	{
		this.listener = listener;
	}

	/** Reads the reading settings anew (font and its size, colours, spacing) and lays the chapter out again. */
	public void applySettings()
	{
		SettingContent settings = SettingContent.getInstance();
		// Index plus 12 sp, as the preview panel computes it, so the preview matches the page.
		paint.setTextSize(sp(settings.getTextSizeIndex() + 12));
		paint.setTypeface(TextDemoPanel.chosenTypeface());
		paint.setColor(settings.getTextColor());
		paint.setFakeBoldText(settings.getBoldStyle() != null);
		paint.setTextSkewX(settings.getItalicStyle() != null ? -0.25f : 0);
		paint.setUnderlineText(settings.getUnderlineStyle() != null);
		// Letter spacing is in ems, so a font spacing of 5 gives 0.5 em.
		paint.setLetterSpacing(settings.getFontSpacing() / 10f);
		// The line spacing setting is doubled in sp: a setting of 4 adds 8 sp between lines.
		lineSpacing = sp(settings.getLineSpacing() * 2);
		infoPaint.setTextSize(sp(12));
		infoPaint.setColor(Color.GRAY);
		// Background type 1: the picture chosen lies under the page; else (or when it can't be read) its colour.
		Drawable picture = settings.getBackgroundType() == 1 && settings.getPageBackgroundImage() != null
				? BitmapUtils.loadDrawable(settings.getPageBackgroundImage()) : null;
		if (picture != null)
		{
			setBackground(picture);
		}
		else
		{
			setBackgroundColor(settings.getPageBackgroundColor());
		}
		margin = sp(12);
		// relayout keeps the offset of the page shown, so after a settings change the same text
		// stays on screen.
		relayout();
	}

	private float sp(float value)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/** Shows a chapter at the character offset (Integer.MAX_VALUE: its last page). */
	public void setText(String title, String text, int offset)
	{
		this.title = title == null ? "" : title;
		// Line breaks are normalised to \n, so lineEnd only has to look for that one character; a
		// lone \r also becomes \n.
		this.text = text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n');
		this.endOfBook = false;
		pendingOffset = offset;
		// Clearing the pages first stops relayout from replacing the offset just given with the
		// old chapter's page offset.
		pageStarts.clear();
		relayout();
	}

	private void relayout()
	{
		// With pages already laid out, the start of the page shown is the place that has to
		// survive the new layout.
		if (!pageStarts.isEmpty())
		{
			pendingOffset = getOffset();
		}
		pageStarts.clear();
		// A view that has not been measured has no width to break lines at. The pages then wait
		// for onSizeChanged, and pendingOffset carries the place wanted.
		if (getWidth() > 0 && getHeight() > 0)
		{
			paginate();
			// Integer.MAX_VALUE lands on the last page, because every start is below it.
			pageIndex = pageOf(pendingOffset);
		}
		pageShown();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		relayout();
	}

	private float lineHeight()
	{
		return paint.getTextSize() + lineSpacing;
	}

	private int linesPerPage()
	{
		// Besides the top and bottom margins, the title above and the page number below each take
		// one info text height. Example: height 800, margin 24 and info size 24 leave 704; at a
		// line height of 40 that is 17 lines.
		float usable = getHeight() - margin * 2 - infoPaint.getTextSize() * 2;
		// At least one line per page, so pagination always moves forward.
		return Math.max(1, (int) (usable / lineHeight()));
	}

	private void paginate()
	{
		pageStarts.add(0);
		int lines = linesPerPage();
		// 保留一行: a page's last line shows again at the top of the next.
		keptLine = SettingContent.getInstance().isSaveOneLine() && lines > 1;
		int line = 0;
		for (int pos = 0; pos < text.length(); )
		{
			int start = pos;
			pos = lineEnd(pos);
			if (++line == lines && pos < text.length())
			{
				pageStarts.add(keptLine ? start : pos);
				line = keptLine ? 1 : 0;
			}
		}
	}

	/** The end of the line that starts at start: after its newline, or where the width is full. */
	private int lineEnd(int start)
	{
		float width = getWidth() - margin * 2;
		float used = 0;
		for (int i = start; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				// The newline belongs to the line it ends, and the next line starts after it.
				return i + 1;
			}
			used += paint.measureText(text, i, i + 1);
			// The character that overflows begins the next line, but a line always takes at least
			// one character, so a glyph wider than the page cannot stall the loop.
			if (used > width && i > start)
			{
				return i;
			}
		}
		return text.length();
	}

	private int pageOf(int offset)
	{
		int page = 0;
		// Walks to the last page whose start is at or before the offset. An offset past the end
		// gives the last page, and a negative one gives page 0.
		while (page + 1 < pageStarts.size() && pageStarts.get(page + 1) <= offset)
		{
			page++;
		}
		return page;
	}

	private int pageEnd()
	{
		if (pageIndex + 1 >= pageStarts.size())
		{
			return text.length();
		}
		// With a kept line, the page runs through the next page's first line, which is this page's
		// last line, so the page ends where that line ends.
		return keptLine ? lineEnd(pageStarts.get(pageIndex + 1)) : pageStarts.get(pageIndex + 1);
	}

	/** The character offset of the page shown, in its chapter. */
	public int getOffset()
	{
		// Before layout, the wanted offset stands in, capped at the text's length so that
		// Integer.MAX_VALUE yields the end.
		return pageStarts.isEmpty() ? Math.min(pendingOffset, text.length()) : pageStarts.get(pageIndex);
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public int getPageCount()
	{
		return Math.max(1, pageStarts.size());
	}

	/** The text of the page shown. */
	public String getPageText()
	{
		return pageStarts.isEmpty() ? "" : text.substring(getOffset(), pageEnd()).trim();
	}

	/** Turns to the next page; past the chapter's last one the listener goes on. */
	public void nextPage()
	{
		if (pageIndex + 1 < pageStarts.size())
		{
			pageIndex++;
			animateTurn(1);
			pageShown();
		}
		else if (listener != null)
		{
			listener.onChapterEdge(true);
		}
	}

	/** Turns to the page before; before the chapter's first one the listener goes back. */
	public void previousPage()
	{
		if (pageIndex > 0)
		{
			pageIndex--;
			animateTurn(-1);
			pageShown();
		}
		else if (listener != null)
		{
			listener.onChapterEdge(false);
		}
	}

	/**
	 * The page turned to comes in as the settings' turn-page mode says, from the side it comes
	 * from (1 forward, -1 back): it folds over (0), slides (1) or scrolls up or down (2); without
	 * page animation (3) it just shows.
	 */
	private void animateTurn(int from)
	{
		SettingContent settings = SettingContent.getInstance();
		if (!settings.isPageAnimation())
		{
			return;
		}
		int turnMode = settings.getTurnPageMode();
		// The pivot is on the side the page comes from, so a fold turns about that edge.
		setPivotX(from > 0 ? getWidth() : 0);
		// Only the property that the turn mode names gets a start value; the others start at 0.
		// animate then brings the view back to rest over 250 ms. A forward fold, for example,
		// starts turned by -90 degrees.
		setRotationY(turnMode == 0 ? from * -90 : 0);
		setTranslationX(turnMode == 1 ? from * getWidth() : 0);
		setTranslationY(turnMode == 2 ? from * getHeight() : 0);
		animate().rotationY(0).translationX(0).translationY(0).setDuration(250);
	}

	private void pageShown()
	{
		// The page text as content description lets accessibility services read the page aloud.
		setContentDescription(getPageText());
		invalidate();
		if (listener != null)
		{
			listener.onPageChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				mode = MODE_TOUCH;
				// The down event has to be consumed, or the up that decides the action would not
				// arrive.
				return true;
			case MotionEvent.ACTION_UP:
				mode = MODE_IDLE;
				// The text scrolling up and down (page effect 0) turns its pages by an upward or downward swipe.
				boolean vertical = SettingContent.getInstance().getPageEffect() == 0;
				// For the vertical effect a swipe is measured along y and checked against x;
				// otherwise the reverse. It must pass 30 sp and move more along its axis than
				// across it, and left or up goes forward. Example: dx -80 with 20 across turns to
				// the next page.
				float dx = vertical ? event.getY() - downY : event.getX() - downX;
				if (Math.abs(dx) > sp(30) && Math.abs(dx) > Math.abs(vertical ? event.getX() - downX : event.getY() - downY))
				{
					if (dx < 0)
					{
						nextPage();
					}
					else
					{
						previousPage();
					}
				}
				else if (downX < getWidth() / 3f)
				{
					// 总是翻下一页: the left third turns forward too.
					if (SettingContent.getInstance().isAlwaysTurnNext())
					{
						nextPage();
					}
					else
					{
						previousPage();
					}
				}
				else if (downX > getWidth() * 2 / 3f)
				{
					nextPage();
				}
				else if (listener != null)
				{
					listener.onCenterTap();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mode = MODE_IDLE;
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The title's baseline sits one info text height below the top margin, and the text lines
		// follow below it.
		float y = margin + infoPaint.getTextSize();
		canvas.drawText(title, margin, y, infoPaint);
		int end = pageEnd();
		// Lines are cut again with lineEnd, so they break where pagination broke them. The page
		// end caps the last line, so it never runs into the next page.
		for (int pos = getOffset(); pos < end; )
		{
			int lineEnd = Math.min(lineEnd(pos), end);
			y += lineHeight();
			// The newline is removed, so it draws no glyph.
			String line = text.substring(pos, lineEnd).replace("\n", "");
			canvas.drawText(line, margin, y, paint);
			// Underlines the part of this line that lies inside the spoken sentence, 4 px below
			// the baseline. The part runs from the later of the two starts to the earlier of the
			// two ends. While the mark is cleared to -1, pos < listenEnd never holds, so nothing
			// is drawn.
			if (listenStart < lineEnd && pos < listenEnd)
			{
				float from = margin + paint.measureText(text, pos, Math.max(pos, listenStart));
				canvas.drawLine(from, y + 4, from + paint.measureText(text, Math.max(pos, listenStart), Math.min(lineEnd, listenEnd)), y + 4, paint);
			}
			pos = lineEnd;
		}
		// Shows the 1-based page number and the page count at the bottom right, for example
		// "3/12".
		String page = (pageIndex + 1) + "/" + getPageCount();
		canvas.drawText(page, getWidth() - margin - infoPaint.measureText(page), getHeight() - margin, infoPaint);
		if (waiting)
		{
			canvas.drawText("…", getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	public int getMode()
	{
		return mode;
	}

	/** Shows or hides the page's waiting mark while a chapter loads. */
	public void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
		invalidate();
	}

	/** Draws the page again. */
	public void refresh()
	{
		invalidate();
	}

	/** Set when the chapter shown is the book's last. */
	public void setEndOfBook(boolean endOfBook)
	{
		this.endOfBook = endOfBook;
	}

	/** Whether the last page of the book's last chapter shows. */
	public boolean isEndOfBook()
	{
		// True only on the chapter's last page, and only after setEndOfBook(true) for this
		// chapter, since setText clears it.
		return endOfBook && pageIndex + 1 >= pageStarts.size();
	}

	/** How far into the chapter the page shown is, 0..1. */
	public float getReadPercent()
	{
		// Example: offset 500 in a chapter of 2000 characters gives 0.25; an empty chapter gives
		// 0.
		return text.length() == 0 ? 0 : getOffset() / (float) text.length();
	}

	public void setListenSettingHide(boolean hide)
	{
		listenSettingShown = !hide;
	}

	public void setListenSettingShow(boolean show)
	{
		listenSettingShown = show;
	}

	/** Paging is held while the listen settings show. */
	public boolean isPlaybackBlocked()
	{
		return listenSettingShown;
	}

	public void clearListenMark()
	{
		listenStart = -1;
		listenEnd = -1;
		invalidate();
	}

	public void setPlayBookMode(boolean playBookMode)
	{
		this.playBookMode = playBookMode;
		invalidate();
	}

	public boolean isPlayBookMode()
	{
		return playBookMode;
	}

	/** Pages turn whole, so the page is always at a line's start. */
	public boolean isOffsetAligned()
	{
		return scrollOffset == 0;
	}

	public float getScrollOffset()
	{
		return scrollOffset;
	}

	public void setScrollOffset(float scrollOffset)
	{
		this.scrollOffset = scrollOffset;
	}

	/**
	 * Listen mode: marks the sentence to speak from the position's offset (the page's start when
	 * it is reset) and shows its page; at the chapter's end it goes on to the next chapter. False
	 * past the book's end.
	 */
	public boolean locateListenPosition(ListenPosition position)
	{
		// A negative offset means start from the page shown.
		int from = position.offset < 0 ? getOffset() : position.offset;
		// Leading whitespace is skipped, so a sentence never starts with a blank or a newline.
		while (from < text.length() && Character.isWhitespace(text.charAt(from)))
		{
			from++;
		}
		if (from >= text.length())
		{
			// At the book's end, or with no listener to ask for more, it shows the last page and
			// returns false. Otherwise it asks for the next chapter, resets the position and tries
			// again on the text it then holds.
			if (endOfBook || listener == null)
			{
				pageIndex = Math.max(0, pageStarts.size() - 1);
				pageShown();
				return false;
			}
			listener.onChapterEdge(true);
			position.reset();
			return locateListenPosition(position);
		}
		int end = from;
		// The sentence runs to the first sentence-ending mark or newline, and that character is
		// included. Example: "Hi! Bye" from 0 stops at index 2, so the end is 3 and the text is
		// "Hi!".
		while (end < text.length() && "。！？!?；;…\n".indexOf(text.charAt(end)) < 0)
		{
			end++;
		}
		position.offset = listenStart = from;
		position.end = listenEnd = Math.min(text.length(), end + 1);
		position.text = text.substring(from, position.end).trim();
		// Shows the page that holds the sentence's start; a sentence crossing into the next page
		// is marked only as far as this page shows.
		pageIndex = pageStarts.isEmpty() ? 0 : pageOf(from);
		pageShown();
		return true;
	}

	/** Shows the page at the part of the chapter given, 0..1. */
	public void setReadPercent(float percent)
	{
		// Example: 0.5 of a 3000-character chapter gives offset 1500; before layout, that offset
		// waits in pendingOffset.
		pendingOffset = (int) (percent * text.length());
		pageIndex = pageStarts.isEmpty() ? 0 : pageOf(pendingOffset);
		pageShown();
	}
}
