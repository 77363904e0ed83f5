package com.tormelin.common.view;

import android.content.Context;
import android.text.Html;

import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleHelper;

/** Shows the texts of the server's pages: their markup (colours, breaks, inline images) as styled text. */
public class ContentFormatter
{
	public static CharSequence format(Context context, CharSequence text)
	{
		return text == null ? "" : Html.fromHtml(text.toString());
	}

	/** A text with its inline images, as the observer keeps them. */
	public static CharSequence format(String text, ImageLoaderApi loader, StyleDrawableObserver observer)
	{
		return StyleHelper.buildStyledText(text, loader, DisplayUtil.dipToPx(16), observer);
	}
}
