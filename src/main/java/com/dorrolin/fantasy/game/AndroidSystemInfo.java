package com.dorrolin.fantasy.game;

import android.os.Build;

import java.io.File;

/**
 * Device information for the engine and the update log.
 */
public class AndroidSystemInfo {
	private static int s_batteryLevel = 0;

	public static void setBatteryAvaliable(int level) {
		s_batteryLevel = level;
	}

	public static int getBatteryAvaliable() {
		return s_batteryLevel;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getProductModel() {
		return Build.MODEL;
	}

	public static String getCurNetWorkType() {
		return GameApp.getApp().getCurNetWorkType();
	}

	public static String getMacAddress() {
		return GameApp.getApp().getMacAddress();
	}

	/** Free bytes of the storage that holds the game data. */
	public static long getAvailabeSpace() {
		return new File(GameApp.getFileOutDir()).getUsableSpace();
	}
}
