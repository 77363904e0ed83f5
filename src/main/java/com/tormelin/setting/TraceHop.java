/*
 * Immutable record of one traced hop: the host that answered, its position in the route and the
 * reply time in milliseconds.
 */
package com.tormelin.setting;

/**
 * One hop of a traced route: the host that answered, and in how many milliseconds.
 */
class TraceHop
{
	final String host;
	final int index;
	final float timeMs;

	TraceHop(String host, int index, float timeMs)
	{
		this.host = host;
		this.index = index;
		this.timeMs = timeMs;
	}
}
