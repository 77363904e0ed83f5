package com.tormelin;

/**
 * Fixed pages of the server.
 */
public class UrlConstants
{
	/** The carrier's recharge-card page. */
	public static final String UNICOM_CHARGE_URL = ServerConfig.SERVER + "/unicom_charge";
}
