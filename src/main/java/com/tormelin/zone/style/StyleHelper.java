/*
 * Static helpers that turn page markup into plain text, a style number, or styled text carrying
 * the kept images.
 */
package com.tormelin.zone.style;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.tormelin.common.image.ImageLoaderApi;

/**
 * Text helpers of the store pages.
 */
public class StyleHelper
{
	/** A page text without its markup: tags dropped, entities and line breaks made plain. */
	public static String formatText(String text)
	{
		if (text == null)
		{
			return "";
		}
		// Line breaks become <br> before parsing because HTML treats raw newlines as spaces; \r\n
		// is replaced first so "a\r\nb" yields one break, "a\nb", not two.
		return Html.fromHtml(text.replace("\r\n", "<br>").replace("\n", "<br>")).toString().trim();
	}

	/** The text of a note, without its markup. */
	public static String getNoteText(String text)
	{
		return formatText(text);
	}

	/** The style number of a page address: its "actionid" parameter, 0 when it has none. */
	public static int getStyleId(String url)
	{
		if (TextUtils.isEmpty(url))
		{
			return 0;
		}
		try
		{
			// An address that is only a query, such as "?actionid=5", gets a placeholder scheme
			// and host so Uri can read its parameters; a missing or non-numeric value gives 0.
			String id = Uri.parse(url.startsWith("?") ? "http://local/" + url : url).getQueryParameter("actionid");
			return id == null ? 0 : Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * A page text with its images: {@code <img src=...>} tags show the observer's kept image
	 * at the icon size, other markup as HTML.
	 */
	public static CharSequence buildStyledText(String text, ImageLoaderApi loader, int iconSize, StyleDrawableObserver observer)
	{
		if (text == null)
		{
			return "";
		}
		Spanned html = Html.fromHtml(text);
		SpannableStringBuilder result = new SpannableStringBuilder(html);
		// getSpans hands back an array, so spans can be removed while looping over it.
		for (ImageSpan span : result.getSpans(0, result.length(), ImageSpan.class))
		{
			android.graphics.drawable.BitmapDrawable kept = observer == null ? null : observer.getCachedDrawable(span.getSource());
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			// Every image span is dropped; one with no kept image leaves only the object
			// replacement character Html put for the tag.
			result.removeSpan(span);
			if (kept != null)
			{
				// The bounds are set on the shared kept drawable itself, so it draws at the last
				// icon size asked for.
				kept.setBounds(0, 0, iconSize, iconSize);
				result.setSpan(new ImageSpan(kept), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
