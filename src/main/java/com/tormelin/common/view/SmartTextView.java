/*
 * A TextView that remembers the plain string it was last given while showing a copy whose matches
 * of a search key are coloured.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text that keeps what it was given, and can mark a searched word in it. */
public class SmartTextView extends TextView
{
	private static final int HIGHLIGHT = Color.rgb(0x1E, 0x88, 0xE5);
	private String originalText;

	public SmartTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOriginalText(String text)
	{
		setOriginalText(text, null);
	}

	/** Shows the text with each occurrence of the key marked. */
	public void setOriginalText(String text, String highlightKey)
	{
		originalText = text;
		// A null text is shown as empty but kept as null in originalText.
		SpannableString shown = new SpannableString(text == null ? "" : text);
		if (!TextUtils.isEmpty(highlightKey) && text != null)
		{
			// Matching is case-sensitive and resumes after each match, so "aa" marks 0-2 and 2-4
			// in "aaaa" but only 0-2 in "aaa".
			for (int at = text.indexOf(highlightKey); at >= 0; at = text.indexOf(highlightKey, at + highlightKey.length()))
			{
				// Each match gets its own span object, since setting one object a second time
				// would only move it.
				shown.setSpan(new ForegroundColorSpan(HIGHLIGHT), at, at + highlightKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(shown);
	}

	public String getOriginalText()
	{
		return originalText;
	}
}
