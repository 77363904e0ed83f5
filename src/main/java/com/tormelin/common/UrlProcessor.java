/*
 * Completes server links in one static step; null stays null.
 */
package com.tormelin.common;

import com.tormelin.ServerConfig;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Turns an address from a server page into one to open: a relative address gets the server's
 * base (a bare query "?actionid=N..." its action address), and the signed-in user's session is
 * appended.
 */
public class UrlProcessor
{
	public static String process(String url)
	{
		if (url == null)
		{
			return null;
		}
		// "?actionid=5" becomes REQUEST_URL + "?actionid=5", while "a/b" and "/a/b" both become
		// SERVER + "/a/b".
		String full = url.contains("://") ? url : url.startsWith("?") ? ServerConfig.REQUEST_URL + url
				: ServerConfig.SERVER + (url.startsWith("/") ? "" : "/") + url;
		// The flag is true when the address already has a query part.
		return NetWriter.addBaseParatoUrl(full, full.contains("?"));
	}
}
