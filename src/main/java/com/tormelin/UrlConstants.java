/*
 * Builds a fixed page address on the current server, reading it at each call so that setServer
 * changes apply.
 */
package com.tormelin;

/**
 * Fixed pages of the server.
 */
public class UrlConstants
{
	/** The carrier's recharge-card page, on the server set now. */
	public static String unicomChargeUrl()
	{
		return ServerConfig.SERVER + "/unicom_charge";
	}
}
