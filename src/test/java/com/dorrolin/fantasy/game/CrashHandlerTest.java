/*
 * Checks that CrashHandler, once installed as the default uncaught-exception handler, passes a
 * crash on to the handler that was default before it, exactly once even when init runs twice. The
 * test installs a recording handler first and restores the original default in a finally block.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/** GameApp and the update screen both call init: the crash still reaches the earlier handler, once */
	@Test
	public void initTwice_crashHandedOnceToThePreviousHandler() {
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> seen = new ArrayList<Throwable>();
		// Records every throwable it receives, so a second delivery of the same crash would show
		// as a size of two.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				seen.add(e);
			}
		});
		try {
			CrashHandler.getInstance().init();
			CrashHandler.getInstance().init();
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, seen.size());
			assertSame(crash, seen.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
