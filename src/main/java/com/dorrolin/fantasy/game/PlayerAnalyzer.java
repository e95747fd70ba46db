/*
 * Gives static entry points for two groups of analytics calls, prefixed ledo_ and umeng_, along
 * with setters for enablement and for first-play and scene-entry state. Every method body here is
 * empty, so init, release, resume, pause, save and all RecordEvent variants have no effect and
 * need no call order. The four static fields are created or set at class load, and no method here
 * reads or changes them.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;

import java.util.HashMap;

public final class PlayerAnalyzer {
	private static HashMap<String, Boolean>  	s_ledo_mapEventTAGCurPlayed							=	new HashMap<String, Boolean>();
	private static HashMap<String, Boolean>  	s_umeng_mapEventTAGCurPlayed						=	new HashMap<String, Boolean>();
	private static boolean						s_bFirstPlayGameCurInstall							=	false;
	private static boolean						s_bHasEnterGameSceneCurInstall						=	false;
	public static void setAnalyzerEnable(boolean bEnable) {
		
	}
	public static void setFristPlayGameCurInstall(boolean bFirst) {
		
	}
	public static void setHasEnterGameSceneCurInstall(boolean bHasEnter) {
		
	}
	/**
	 * Returns an empty string on every call, never a computed digest.
	 */
	public static String getGameSoMd5() {
		return "";
	}
	public static void ledo_initSDK() {
		
	}
	public static void ledo_releaseSDK() {
		
	}
	public static void ledo_RecordEventOneTimeAtFirstPlayOneInstall(String strEventID) {
		
	}
	public static void ledo_RecordEventOneTimeOnePlay(String strEventID) {
		
	}
	public static void ledo_RecordEventMultiTimeOnePlay(String strEventID) {
		
	}
	public static void ledo_RecordEventOneTimeOneInstall(String strEventID) {
		
	}
	public static void ledo_RecordEventOneTimeOnePlayTilEnterScene(String strEventID) {
		
	}
	/**
	 * The error text passed in is not stored or sent anywhere.
	 */
	public static void upload_lua_err(String err) {
		
	}
	public static void umeng_initSDK() {
		
	}
	public static void umeng_onResume(Context context) {
		
	}
	public static void umeng_onPause(Context context) {
		
	}
	public static void umeng_RecordEventOneTimeAtFirstPlayOneInstall(String strEventID) {
		
	}
	public static void umeng_RecordEventOneTimeOnePlay(String strEventID) {
		
	}
	public static void umeng_RecordEventMultiTimeOnePlay(String strEventID) {
		
	}
	public static void umeng_RecordEventOneTimeOnePlayTilEnterScene(String strEventID) {
		
	}
	public static void umeng_RecordEventWithProperty(String strJson) {
		
	}
	public static void umeng_RecordEventWithPropertyAndData(String strJson) {
		
	}
	public static void umeng_saveStas() {
		
	}	
}
