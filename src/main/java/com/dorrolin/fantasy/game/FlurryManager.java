/*
 * Writes each analytics call to logcat at debug level under one tag. Timed events get a suffix,
 * exceptions add their toString, and EndSession ignores its context.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.util.Log;

/**
 * Analytics facade. Events are only logged; nothing here throws, whatever thread calls it.
 */
public final class FlurryManager {
	private static final String TAG = "FlurryManager";

	public static void checkFirstInstall() {
		// Only reads GameApp.IsFirstPlayCurInstall and logs it.
		Log.d(TAG, "first play: " + GameApp.IsFirstPlayCurInstall());
	}

	public static void LogEvent(String event) {
		Log.d(TAG, event);
	}

	public static void LogEvent(String event, boolean timed) {
		Log.d(TAG, event + (timed ? " (timed)" : ""));
	}

	public static void LogEventException(String event, Exception e) {
		Log.d(TAG, event + ": " + e);
	}

	public static void EndSession(Context context) {
		Log.d(TAG, "EndSession");
	}
}
