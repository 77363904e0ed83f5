/*
 * Picks a resource by name for the day look or the night look.
 */
package com.tormelin.common;

import com.tormelin.ApplicationInit;

/**
 * Resources that have a day and a night form, named "dn_day_" or "dn_night_" before the name.
 */
public class SkinResources
{
	/** The id of the day or night form of the named resource, else the fallback. */
	public static int getResourceId(String type, String name, int fallbackRes, boolean dayMode)
	{
		int id = ApplicationInit.appContext.getResources().getIdentifier((dayMode ? "dn_day_" : "dn_night_") + name, type,
				ApplicationInit.appContext.getPackageName());
		// getIdentifier gives 0 when nothing matches: the name "bg" at night looks for
		// "dn_night_bg" and falls back when the package has none.
		return id != 0 ? id : fallbackRes;
	}
}
