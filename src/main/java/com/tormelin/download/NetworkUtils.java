/*
 * Reports whether the app context's connectivity service has an active, connected network.
 */
package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.ApplicationInit;

/**
 * The state of the device's network.
 */
public class NetworkUtils
{
	public static boolean isConnected()
	{
		ConnectivityManager manager = (ConnectivityManager) ApplicationInit.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service, or no active network, both count as disconnected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
