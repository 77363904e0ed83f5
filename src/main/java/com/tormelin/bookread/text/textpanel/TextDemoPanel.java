/*
 * Draws a preview of the reading settings. The sample paragraphs come from string resources once,
 * and init copies colours, sizes and spacing from the settings and resets the font and style.
 * onDraw then lays the text out again on every draw with the current values. Characters are placed
 * one at a time, so the letter gap is added after each; layout breaks lines with the same
 * per-character measure, so drawing and line breaks agree. Setters store values, and only the
 * colour, background and bitmap setters redraw.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.SchemeStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings' preview: two sample paragraphs drawn with the text size, spacing, style, font and
 * colours chosen, on the page's background colour or picture (draw mode 1) or on the view's own.
 */
public class TextDemoPanel extends View
{
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private String[] paragraphs;
	private int textColor = 0xFF000000;
	private int bgColor = 0xFFFFFFFF;
	private Bitmap bitmap;
	private int drawMode;
	/**
	 * The text size is in sp and the two spacings are in dp; they are turned into pixels only in
	 * onDraw, at the screen's density.
	 */
	private int textSize = 18;
	private int vSpacing = 4;
	private int hSpacing;
	/**
	 * Filled anew by layout on every draw: the lines of both paragraphs, in order.
	 */
	private final List<String> lines = new ArrayList<String>();

	public TextDemoPanel(Context context)
	{
		this(context, null);
	}

	public TextDemoPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Loads the sample paragraphs at construction, so layout never sees a null array.
		refreshText();
	}

	/** Takes the text colour, page colour or picture, and the size and style of the settings. */
	public void init()
	{
		SettingContent settings = SettingContent.getInstance();
		textColor = settings.getTextColor();
		bgColor = settings.getPageBackgroundColor();
		// The setting is an index above 12 sp: index 0 gives 12 sp and index 6 gives 18 sp.
		textSize = settings.getTextSizeIndex() + 12;
		vSpacing = settings.getLineSpacing();
		hSpacing = settings.getFontSpacing();
		// Nothing here calls invalidate, so the new values show at the next draw.
		refreshText();
		initStyle();
	}

	/** The sample text again, in the font the settings name. */
	public void refreshText()
	{
		// Paragraphs already set through setParagraphData are kept; only a panel with none gets
		// the samples.
		if (paragraphs == null)
		{
			setParagraphData(getContext().getString(R.string.demo_paragraph_1),
					getContext().getString(R.string.demo_paragraph_2));
		}
		paint.setTypeface(chosenTypeface());
	}

	/** The font the settings name, from the fonts folder; the default when there is none or it can't be read. */
	static Typeface chosenTypeface()
	{
		File font = SchemeStore.getFontFile(SettingContent.getInstance().getFontName());
		Typeface typeface = Typeface.DEFAULT;
		if (font != null)
		{
			// A font file that cannot be read falls back to the default instead of failing the
			// preview.
			try
			{
				typeface = Typeface.createFromFile(font);
			}
			catch (RuntimeException e)
			{
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

	/** Plain text: not bold, in italics or underlined. */
	public void initStyle()
	{
		setBold(false);
		setItalic(false);
		setUnderline(false);
	}

	public void setParagraphData(String first, String second)
	{
		paragraphs = new String[] { first, second };
	}

	public void setDrawMode(int mode)
	{
		drawMode = mode;
	}

	public void setColor(int color)
	{
		textColor = color;
		invalidate();
	}

	public int getColor()
	{
		return textColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	@Override
	public void setBackgroundColor(int color)
	{
		bgColor = color;
		invalidate();
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		invalidate();
	}

	public void clearBitmap()
	{
		bitmap = null;
	}

	/** The page's background as the reader shows it: the picture chosen (background type 1), else the page colour. */
	public void showPageBackground()
	{
		SettingContent settings = SettingContent.getInstance();
		// Any type other than 1, a missing image path, or a file that cannot be decoded leaves no
		// bitmap, so the page colour is drawn.
		bitmap = settings.getBackgroundType() == 1 && settings.getPageBackgroundImage() != null
				? BitmapFactory.decodeFile(settings.getPageBackgroundImage()) : null;
		bgColor = settings.getPageBackgroundColor();
		// Mode 1 makes onDraw paint this bitmap or colour itself.
		drawMode = 1;
		invalidate();
	}

	/** The text size in sp. */
	public void setTextsize(int size)
	{
		textSize = size;
	}

	public void setV_spacing(int spacing)
	{
		vSpacing = spacing;
	}

	public void setH_spacing(int spacing)
	{
		hSpacing = spacing;
	}

	public void setBold(boolean bold)
	{
		paint.setFakeBoldText(bold);
	}

	public void setItalic(boolean italic)
	{
		// A negative skew leans the tops of the glyphs to the right, and 0 undoes it.
		paint.setTextSkewX(italic ? -0.25f : 0);
	}

	public void setUnderline(boolean underline)
	{
		paint.setUnderlineText(underline);
	}

	public void release()
	{
		bitmap = null;
	}

	private float px(float value, int unit)
	{
		return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Outside mode 1, a bitmap that is set is not drawn here, and the view's own background
		// shows instead.
		if (drawMode == 1 || bitmap == null)
		{
			if (bitmap != null)
			{
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
			else
			{
				canvas.drawColor(bgColor);
			}
		}
		paint.setColor(textColor);
		// Converted on each draw, so at density 2 and font scale 1 the default 18 sp is 36 px.
		paint.setTextSize(px(textSize, TypedValue.COMPLEX_UNIT_SP));
		float gap = px(hSpacing, TypedValue.COMPLEX_UNIT_DIP);
		// Each line steps down by the font's own spacing plus the extra vertical spacing in dp.
		float lineHeight = paint.getFontSpacing() + px(vSpacing, TypedValue.COMPLEX_UNIT_DIP);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		layout(width, gap);
		// ascent is negative, so subtracting it puts the first baseline one ascent below the top
		// padding.
		float y = getPaddingTop() - paint.ascent();
		for (String line : lines)
		{
			float x = getPaddingLeft();
			for (int i = 0; i < line.length(); i++)
			{
				String c = line.substring(i, i + 1);
				canvas.drawText(c, x, y, paint);
				// The gap follows every character, just as layout counted it, so the lines fit the
				// widths they were broken for.
				x += paint.measureText(c) + gap;
			}
			y += lineHeight;
		}
	}

	/** Breaks the paragraphs into lines as wide as the panel, each paragraph indented by two characters. */
	private void layout(float width, float gap)
	{
		lines.clear();
		for (String paragraph : paragraphs)
		{
			// Two full-width spaces indent the first line of each paragraph.
			String text = "\u3000\u3000" + paragraph;
			StringBuilder line = new StringBuilder();
			float x = 0;
			for (int i = 0; i < text.length(); i++)
			{
				float w = paint.measureText(text, i, i + 1) + gap;
				// A character that would overflow starts a new line, unless the line is still
				// empty. A glyph wider than the panel therefore still gets a line of its own.
				// Example: at width 100 with characters of 30 including the gap, three fit (90),
				// and the fourth would reach 120, so it starts line two.
				if (x + w > width && line.length() > 0)
				{
					lines.add(line.toString());
					line.setLength(0);
					x = 0;
				}
				line.append(text.charAt(i));
				x += w;
			}
			// The paragraph's last line is added even when it is shorter than the width.
			lines.add(line.toString());
		}
	}
}
