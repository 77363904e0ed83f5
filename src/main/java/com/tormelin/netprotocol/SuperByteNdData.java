/*
 * Holds the three fields that every server answer shares; answer classes such as PaymentTask's
 * purchase response extend it and add their own fields.
 */
package com.tormelin.netprotocol;

import java.io.Serializable;

/**
 * Base of every result the server sends: its state (10000 = ok), the server's message, and how
 * many seconds the result may be served from the cache (0 = not cached).
 */
public class SuperByteNdData<T> implements Serializable
{
	public int resultState;
	public String errMsg;
	public int nextUpdateTimeSpan;
}
