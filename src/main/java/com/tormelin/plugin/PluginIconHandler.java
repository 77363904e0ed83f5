/*
 * A main-looper handler that, on any message, decodes the icon file and puts it in the target
 * view, scaled to the placeholder bitmap's width and height. PluginIconLoader sends the message
 * after a good download.
 */
package com.tormelin.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a fetched plug-in icon in its view, at the placeholder's size, on the main thread.
 */
class PluginIconHandler extends Handler
{
	private final File iconFile;
	private final Bitmap placeholder;
	private final ImageView target;

	PluginIconHandler(File iconFile, Bitmap placeholder, ImageView target)
	{
		// The main looper makes handleMessage run on the UI thread whichever thread sends, so
		// setImageBitmap is called there.
		super(Looper.getMainLooper());
		this.iconFile = iconFile;
		this.placeholder = placeholder;
		this.target = target;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The message's contents are never read; it works only as a signal.
		Bitmap icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
		// A missing or undecodable file gives null and leaves the view as it was.
		if (icon != null)
		{
			target.setImageBitmap(Bitmap.createScaledBitmap(icon, placeholder.getWidth(), placeholder.getHeight(), true));
		}
	}
}
