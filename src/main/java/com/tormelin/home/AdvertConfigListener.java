/*
 * Receives the answer to the advert-config request. It stores the answer's fields in the
 * app_advert preferences, and on answer or error it publishes those preferences, with the change
 * listener attached, to AppAdvertDialog's static fields.
 */
package com.tormelin.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The app advert's settings (action 40034) go into the advert preferences, which the popup reads;
 * a new image is fetched at once (AdvertPreferenceListener). Without an answer the settings kept
 * stay in use.
 */
class AdvertConfigListener implements LoadCallback<ProtocolData.Response_40034>
{
	private final Context context;

	AdvertConfigListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onPulled(int requestCode, ProtocolData.Response_40034 data, DataPullRequest.CacheEntry entry)
	{
		SharedPreferences preferences = preferences();
		// Only a result state of 10000 is stored; a null answer or any other state leaves the
		// earlier values in place. The image address goes through UrlProcessor.process before it
		// is saved, and a changed KEY_IMG wakes AdvertPreferenceListener.
		if (data != null && data.resultState == 10000)
		{
			preferences.edit().putString(AppAdvertDialog.KEY_BEGIN, data.begin).putString(AppAdvertDialog.KEY_END, data.end)
					.putString(AppAdvertDialog.KEY_IMG, UrlProcessor.process(data.img)).putString(AppAdvertDialog.KEY_HREF, data.href)
					.putString(AppAdvertDialog.KEY_ID, data.id).putInt(AppAdvertDialog.KEY_TYPE, data.type)
					.putBoolean(AppAdvertDialog.KEY_POP, data.pop).commit();
		}
	}

	@Override
	public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
	{
		// Even on error the preferences are loaded and published, so the popup can still use the
		// values an earlier answer saved.
		preferences();
	}

	/**
	 * Each call registers AppAdvertDialog.preferenceChangeListener and replaces
	 * AppAdvertDialog.preferences; onError relies on this side effect alone.
	 */
	private SharedPreferences preferences()
	{
		SharedPreferences preferences = context.getSharedPreferences("app_advert", Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(AppAdvertDialog.preferenceChangeListener);
		AppAdvertDialog.preferences = preferences;
		return preferences;
	}
}
