/*
 * Keeps the current activity and channel platform in static fields set by initialize, and forwards
 * the engine's calls to the platform. Without a platform, each void call does nothing, boolean
 * queries return false and string queries return an empty string. initialize may be called again
 * to replace both.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Bridge between the engine, the activity and the channel platform. Every call is safe before a
 * platform exists.
 */
public class JniProxy {
	public static Activity currentActivity = null;
	/**
	 * Public flags for other code to read; nothing in this class reads them.
	 */
	public static boolean usePlatformExit = false;
	public static boolean usePlatformExitAfterOnKeyDownBackPressEvent = false;

	private static ChannelPlatformInterface s_platform = null;

	public static void initialize(Activity activity, ChannelPlatformInterface platform) {
		currentActivity = activity;
		// Not checked for null; a null platform turns every call into the defaults.
		s_platform = platform;
	}

	public static void release() {
		if (s_platform != null)
			s_platform.release();
	}

	public static void showExitScreen() {
		// The platform's boolean result is dropped here.
		if (s_platform != null)
			s_platform.showExitScreen();
	}

	public static boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event) {
		// False when no platform is set, since the short-circuit never reaches the call.
		return s_platform != null && s_platform.showExitScreenAfterOnKeyDownBackPressEvent(event);
	}

	public static void showPauseScreen() {
		if (s_platform != null)
			s_platform.showPauseScreen();
	}

	public static String getPlatformID() {
		return s_platform != null ? s_platform.getPlatformID() : "";
	}

	/* engine -> platform: account and user centre */
	public static void login() {
		if (s_platform != null)
			s_platform.login();
	}

	public static void changeAccount() {
		if (s_platform != null)
			s_platform.changeAccount();
	}

	public static void logoutPlatform() {
		if (s_platform != null)
			s_platform.logoutPlatform();
	}

	public static boolean isLogined() {
		return s_platform != null && s_platform.isLogined();
	}

	public static String getSessionId() {
		return s_platform != null ? s_platform.getSessionId() : "";
	}

	public static String getUserID() {
		return s_platform != null ? s_platform.getUserID() : "";
	}

	public static String getUserName() {
		return s_platform != null ? s_platform.getUserName() : "";
	}

	public static void setValues(String jsonContent) {
		if (s_platform != null)
			s_platform.setValues(jsonContent);
	}

	public static void enterPlatformCenter() {
		if (s_platform != null)
			s_platform.enterPlatformCenter();
	}

	public static void enterPlatformForum() {
		if (s_platform != null)
			s_platform.enterPlatformForum();
	}

	public static void enterPlatformFeedback() {
		if (s_platform != null)
			s_platform.enterPlatformFeedback();
	}
}
