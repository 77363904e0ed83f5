package com.cmread.sdk;

import android.net.Uri;

import com.tormelin.ServerConfig;

/**
 * Stand-in for the carrier's reading SDK (China Mobile's phone-number binding service, which no
 * registry serves). It gives the addresses of the carrier's bind and unbind pages: here the app's
 * own server address, which the page redirects back to with the channel and the page's answer.
 */
public class CMRead
{
	private static final CMRead instance = new CMRead();

	public static CMRead getInstance()
	{
		return instance;
	}

	/** Where the carrier's page returns to: the app's server. */
	public String getRedirectUri()
	{
		return ServerConfig.REQUEST_URL;
	}

	/** The app's channel with the carrier. */
	public String getChannelCode()
	{
		return "tormelin";
	}

	/** The page that binds the phone number, returning to the redirect address. */
	public String getBindMSISDNUrl(String redirect, String okText, String channel)
	{
		return msisdnUrl("bind", redirect, okText, channel);
	}

	/** The page that unbinds the phone number, returning to the redirect address. */
	public String getUnbindMSISDNUrl(String redirect, String okText, String channel)
	{
		return msisdnUrl("unbind", redirect, okText, channel);
	}

	private static String msisdnUrl(String op, String redirect, String okText, String channel)
	{
		if (redirect == null || channel == null)
		{
			return null;
		}
		return redirect + (redirect.contains("?") ? "&" : "?") + "msisdn=" + op + "&channel=" + Uri.encode(channel)
				+ "&ok=" + Uri.encode(okText);
	}
}
