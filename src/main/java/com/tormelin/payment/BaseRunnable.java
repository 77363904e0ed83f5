package com.tormelin.payment;

/**
 * A task posted to a handler to run later.
 */
public abstract class BaseRunnable implements Runnable
{
}
