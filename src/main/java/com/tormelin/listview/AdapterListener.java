package com.tormelin.listview;

/**
 * Told of a list delegate's adapter; the delegates only keep it.
 */
public interface AdapterListener
{
}
