/*
 * The default onParsed does nothing; subclasses override it to take the result.
 */
package com.tormelin.changdulib.parser.ndb;

/**
 * Gets what a parse produced.
 */
public abstract class ParseCallback<T>
{
	public void onParsed(T result)
	{
	}
}
