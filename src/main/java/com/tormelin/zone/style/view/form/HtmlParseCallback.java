/*
 * A parser callback whose constructor and onParsed both do nothing, so parsing with it changes no
 * view.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.bookread.ndb.parser.html.HtmlParser;

/** The comment form's html parse callback: the form sets its texts as it parses them, so none waits here. */
class HtmlParseCallback implements HtmlParser.Callback
{
	HtmlParseCallback(StyleCommentFormView form)
	{
	}

	@Override
	public void onParsed(CharSequence text)
	{
	}
}
