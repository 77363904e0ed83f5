/*
 * Runs once per process before any screen. It publishes static contexts, the installed version
 * name and a shared text converter for other classes to read, then initializes the image library.
 */
package com.tormelin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.text.TextConverter;

/**
 * The application: fills the process-wide contexts that the screens read and starts the shared
 * image loader.
 */
public class ApplicationInit extends Application
{
	public static Context appContext;
	public static Context context;
	public static Context baseContext;
	public static long photoTimestamp;
	public static String versionName = "";
	public static final TextConverter textConverter = new TextConverter();

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		// context and appContext hold the same application context.
		context = appContext;
		baseContext = getBaseContext();
		try
		{
			// versionName stays empty when the package lookup fails.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		DrawableLib.init(this);
	}
}
