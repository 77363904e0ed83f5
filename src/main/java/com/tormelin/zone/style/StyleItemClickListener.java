/*
 * Adapter that gives the page's style views the screen's action handler, fetched from the screen
 * on every call so a handler set later is still found.
 */
package com.tormelin.zone.style;

import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.style.view.SuperStyleView;

/** Hands the page's items the screen's action handler. */
class StyleItemClickListener implements SuperStyleView.OnStyleClickListener
{
	private final StyleActivity activity;

	StyleItemClickListener(StyleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public NdActionHandler getNdActionHandler()
	{
		return activity.getNdActionHandler();
	}
}
