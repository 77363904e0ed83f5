/*
 * Maps smiley codes to images: each index of CODES has a placeholder circle in the same index of
 * COLORS. The parse methods wrap a text in a SpannableStringBuilder and lay an ImageSpan over
 * every occurrence of every code, leaving the characters themselves in place.
 */
package com.tormelin.chat.smiley;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tormelin.util.DisplayUtil;

/**
 * The smileys of messages and comments: a code such as "[微笑]" in the text shows as its image.
 */
public class Smileyhelper
{
	/** The codes, in the panel's order. */
	static final String[] CODES = {"[微笑]", "[大笑]", "[难过]", "[生气]", "[惊讶]", "[害羞]", "[赞]", "[爱心]"};
	/** One solid colour each: the placeholder images. */
	private static final int[] COLORS = {0xFFFFC107, 0xFFFF9800, 0xFF2196F3, 0xFFF44336, 0xFF9C27B0, 0xFFE91E63,
			0xFF4CAF50, 0xFFD50000};
	private static final Smileyhelper instance = new Smileyhelper();

	public static Smileyhelper getInstance()
	{
		return instance;
	}

	/** The image of the smiley at an index of {@link #CODES}. */
	Drawable getDrawable(int index)
	{
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(COLORS[index]);
		int size = DisplayUtil.dipToPx(20);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		// ImageSpan sizes itself from the drawable's bounds, so without them the image would take
		// no room.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	/** The text with its smiley codes shown as images. */
	public CharSequence replaceSmileys(String text)
	{
		return text == null ? null : parseSmiley(new SpannableStringBuilder(text));
	}

	public CharSequence parseContent(CharSequence text)
	{
		return text == null ? null : parseSmiley(new SpannableStringBuilder(text));
	}

	/** Puts the smiley images over their codes in the text. */
	public SpannableStringBuilder parseSmiley(SpannableStringBuilder text)
	{
		// Matches are searched in a plain copy, and each search resumes after the previous match,
		// so matches never overlap: a 3-character code written twice back to back gets spans 0 to
		// 3 and 3 to 6.
		String plain = text.toString();
		for (int i = 0; i < CODES.length; i++)
		{
			for (int at = plain.indexOf(CODES[i]); at >= 0; at = plain.indexOf(CODES[i], at + CODES[i].length()))
			{
				text.setSpan(new ImageSpan(getDrawable(i)), at, at + CODES[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}
}
