/*
 * Lets a reading screen switch between full-screen and normal window modes by setting or clearing
 * the window's full-screen flag.
 */
package com.tormelin;

import android.view.WindowManager;

/**
 * The screen a book is read on ({@link com.tormelin.bookread.text.TextViewerActivity} is the
 * reader): it can hide the status bar while reading.
 */
public class TextReaderActivity extends BaseActivity
{
	/** Full screen hides the status bar; listen mode turns it off and on again. */
	public void setReaderFullscreen(boolean full)
	{
		if (full)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
