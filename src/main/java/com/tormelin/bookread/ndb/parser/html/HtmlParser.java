/*
 * Converts an html string to styled text using the platform's legacy html mode. A null string
 * gives empty text.
 */
package com.tormelin.bookread.ndb.parser.html;

import android.text.Html;

/**
 * Turns the server's html snippets (book introductions, comments) into styled text.
 */
public class HtmlParser
{
	/** Told of the text a parse gave. */
	public interface Callback
	{
		void onParsed(CharSequence text);
	}

	/** The styled text of the html; empty for null. */
	public static CharSequence parse(String html)
	{
		return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}
}
