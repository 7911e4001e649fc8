/*
 * Checks the condition, then advances the main looper's clock by 10 ms, until the condition holds;
 * after 30 seconds of real time it fails with the message given.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until work that background threads hand back to it is done. */
final class Wait
{
	static void until(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			assertTrue(what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
