package com.dorrolin.fantasy.game;

import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash, then hands it to the handler that was
 * installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init() {
		// Called more than once per launch; the handler is installed only once.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
