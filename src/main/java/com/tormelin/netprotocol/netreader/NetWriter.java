/*
 * Collects query parameters in a buffer and turns them into a request address, either the server's
 * action address or a base address given to the constructor. Both paths end in addBaseParatoUrl,
 * which adds the session when a user is signed in. splitParameters goes the other way and reads an
 * address's query into a map.
 */
package com.tormelin.netprotocol.netreader;

import android.net.Uri;

import com.tormelin.ServerConfig;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.util.HashMap;

/**
 * Builds the server's request addresses: {@code REQUEST_URL?actionid=N&key=value...}, with the
 * signed-in user's session appended.
 */
public class NetWriter
{
	/**
	 * Each entry starts with '&', so the buffer can follow actionid=N directly; url() turns the
	 * first '&' into '?' when the base has no query.
	 */
	private final StringBuilder params = new StringBuilder();
	/**
	 * Stays null with the no-argument constructor, so only url(int) may be used then.
	 */
	private String base;

	public NetWriter()
	{
	}

	/** A writer that appends to a given address instead of the action address. */
	public NetWriter(String url)
	{
		base = url;
	}

	public void append(String key, Object value)
	{
		// Only the value is URI-encoded, not the key; a null value becomes the text "null" through
		// String.valueOf.
		params.append('&').append(key).append('=').append(Uri.encode(String.valueOf(value)));
	}

	/** The address of an action with the appended parameters. */
	public String url(int actionId)
	{
		return addBaseParatoUrl(ServerConfig.REQUEST_URL + "?actionid=" + actionId + params, true);
	}

	/** The given address with the appended parameters. */
	public String url()
	{
		boolean hasQuery = base.contains("?");
		// Example: base "p" with params "&a=1&b=2" gives "p?a=1&b=2", base "p?x=0" gives
		// "p?x=0&a=1&b=2", and with no params the base is left unchanged.
		String url = base + (hasQuery || params.length() == 0 ? params : "?" + params.substring(1));
		// hasQuery is true whenever a '?' is now present, so the session is joined with '&';
		// otherwise it is joined with '?'.
		return addBaseParatoUrl(url, hasQuery || params.length() > 0);
	}

	/** Appends the session of the signed-in user, if any; hasQuery tells "&" from "?". */
	public static String addBaseParatoUrl(String url, boolean hasQuery)
	{
		if (SessionManager.getCurrentUser() == null)
		{
			return url;
		}
		return url + (hasQuery ? "&" : "?") + "session=" + Uri.encode(SessionManager.getCurrentUser().getSessionId());
	}

	/** The query parameters of an address, decoded. */
	public static HashMap<String, String> splitParameters(String url)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames())
		{
			// If a name repeats, only the value that getQueryParameter returns is kept, which is
			// the first one.
			result.put(name, uri.getQueryParameter(name));
		}
		return result;
	}
}
