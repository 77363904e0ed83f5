/*
 * Wraps the start, bind, unbind and stop of a service named by its class. A service started here
 * outlives its bindings until stopService runs.
 */
package com.tormelin.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.tormelin.changdulib.util.LogUtils;

/**
 * Binds screens to a service, starting it first when asked, and unbinds them again, stopping the
 * service when asked.
 */
public class ServiceBindHelper
{
	private static final ServiceBindHelper instance = new ServiceBindHelper();

	public static ServiceBindHelper getInstance()
	{
		return instance;
	}

	/** Starts the service first when startFirst is set, then binds to it; true when bound. */
	public boolean bindService(Context context, Class<?> serviceClass, Bundle extras, ServiceConnection connection,
			int flags, boolean startFirst)
	{
		Intent intent = new Intent(context, serviceClass);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		if (startFirst)
		{
			// A started service keeps running after the last unbind, while one that is only bound
			// stops with it.
			context.startService(intent);
		}
		return context.bindService(intent, connection, flags);
	}

	/** Unbinds the connection, then stops the service as well when stopService is set. */
	public void unbindService(Context context, Class<?> serviceClass, ServiceConnection connection, boolean stopService)
	{
		try
		{
			// Unbinding a connection that is not bound throws IllegalArgumentException. It is
			// logged so that a second unbind does not crash the screen.
			context.unbindService(connection);
		}
		catch (IllegalArgumentException e)
		{
			LogUtils.e(e);
		}
		if (stopService)
		{
			context.stopService(new Intent(context, serviceClass));
		}
	}
}
