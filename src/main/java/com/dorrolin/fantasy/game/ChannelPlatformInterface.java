/*
 * Contract a channel platform implements: account login and logout, purchase and share requests
 * passed as JSON strings, user and session queries, optional platform centre, forum and feedback
 * pages, and exit and pause screens. JniProxy forwards the engine's calls to it and supplies
 * defaults when no implementation is set.
 */
package com.dorrolin.fantasy.game;

import android.view.KeyEvent;

/**
 * What the game and the engine ask of a channel platform. loginForMSDKWithParam is static in the
 * implementation and is reached there directly.
 */
public interface ChannelPlatformInterface {
	void submitExtendDataToSDKJsonStr(String strJson);
	boolean isLogined();
	boolean isGuest();
	void login();
	void changeAccount();
	void logoutPlatform();
	void loginGameCallback();
	int purchaseWithJsonStrParam(String strJson);
	int socialShareWithJsonParam(String strJson);
	String getSessionId();
	void guestRegister();
	String getUserName();
	String getUserID();
	boolean hasPlatformCenter();
	boolean hasPlatformForum();
	boolean hasFeedback();
	String getPlatformCenterName();
	String getPlatformForumName();
	String getPlatformFeedbackName();
	void enterPlatformCenter();
	void enterPlatformForum();
	void enterPlatformFeedback();
	String getPlatformID();
	String getChannelID();
	void release();
	int getPlatformName();
	void showPauseScreen();
	boolean showExitScreen();
	/**
	 * Takes the back key event; JniProxy returns its result, or false when no platform is set.
	 */
	boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event);
	void enterService(String serviceName, String roleID, String roleName);
	void setValues(String jsonContent);
	void shareOut(String paramsWithJson);
	String getPlatformHockeyAppID();
}
