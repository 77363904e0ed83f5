/*
 * Derives the request and image addresses from one base address, read from a system property when
 * the class loads, with a built-in default when the property is unset. setServer rewrites all
 * three together so they stay consistent.
 */
package com.tormelin;

/**
 * The server's addresses, all taken from one setting: the system property {@code reader.server}
 * (the server's base address), which tests and the start example point at the stand-in on this
 * machine.
 */
public class ServerConfig
{
	public static String SERVER = System.getProperty("reader.server", "http://localhost:8080");
	public static String REQUEST_URL = SERVER + "/service";
	public static String IMAGE_URL = SERVER + "/img/";

	/** Points every address at another server. */
	public static void setServer(String server)
	{
		SERVER = server;
		REQUEST_URL = server + "/service";
		IMAGE_URL = server + "/img/";
	}
}
