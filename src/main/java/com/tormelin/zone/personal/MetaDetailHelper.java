/*
 * Builds the server address of an action id, using a new NetWriter with no parameters when the
 * caller passes null.
 */
package com.tormelin.zone.personal;

import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Addresses of the server's personal actions.
 */
public class MetaDetailHelper
{
	/** The address of an action, with the writer's parameters (none for null). */
	public static String getUrl(int actionId, NetWriter writer)
	{
		return (writer == null ? new NetWriter() : writer).url(actionId);
	}
}
