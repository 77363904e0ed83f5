/*
 * Reacts only when KEY_IMG holds a non-null address. Removing the address or changing other keys
 * does nothing, and the load is started with no view and no callback.
 */
package com.tormelin.home;

import android.content.SharedPreferences;

/**
 * A new app advert image is fetched into the image cache at once, where the popup takes it from.
 */
class AdvertPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		if (AppAdvertDialog.KEY_IMG.equals(key) && preferences.getString(key, null) != null)
		{
			AppAdvertDialog.imageLoader.loadDrawable(null, preferences.getString(key, null), 0, null);
		}
	}
}
