/*
 * until checks the condition first, so a true condition returns at once. Otherwise each round
 * sleeps 10 ms of real time for background threads and advances the looper 100 ms, and it fails
 * after 30 s of real time.
 */
package com.tormelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock going ten times as fast as real time, until background work has delivered. */
public class Wait
{
	public static void until(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
