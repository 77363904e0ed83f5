/*
 * Holds one shared flag, read and set directly on the single instance.
 */
package com.tormelin.common;

/** The state of the app as a whole: whether it is on its way out. */
public class AppState
{
	private static final AppState instance = new AppState();
	/** Set while the app closes all its screens. */
	public boolean exiting;

	public static AppState getInstance()
	{
		return instance;
	}
}
