/*
 * All public show methods end in one private method that posts the toast to the main thread, so
 * callers on any thread can use them. Strings come from the application context.
 */
package com.tormelin.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormelin.ApplicationInit;

/**
 * Short messages on screen, from any thread.
 */
public class ToastUtils
{
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(int resId)
	{
		show(ApplicationInit.appContext.getString(resId));
	}

	public static void show(String text)
	{
		show(text, 0, Toast.LENGTH_SHORT);
	}

	/** Shows the text at the given gravity (0 keeps the default place). */
	public static void show(int resId, int gravity, int duration)
	{
		show(ApplicationInit.appContext.getString(resId), gravity, duration);
	}

	/** Shows the string resource formatted with the arguments. */
	public static void showFormatted(int resId, Object... args)
	{
		// The arguments fill the resource's format placeholders.
		show(ApplicationInit.appContext.getString(resId, args));
	}

	private static void show(final String text, final int gravity, final int duration)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast toast = Toast.makeText(ApplicationInit.appContext, text,
						duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				if (gravity != 0)
				{
					// A gravity replaces the default place, with no offset.
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		});
	}
}
