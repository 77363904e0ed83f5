/*
 * Holds global flags that other code reads and may set at run time, and builds the help address
 * from whatever ServerConfig.SERVER holds when it is called.
 */
package com.tormelin;

/**
 * Build-wide switches.
 */
public class AppConfig
{
	/** Whether text is shown converted from simplified to traditional characters. */
	public static boolean convertText = false;
	/** Whether stored colour-scheme text is ciphered. */
	public static boolean schemeEncoded = false;
	/** The help page, on the server set now. */
	public static String helpUrl()
	{
		return ServerConfig.SERVER + "/help";
	}
}
