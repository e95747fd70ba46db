/*
 * Subclasses must supply the version, the type, the feature checks and most lifecycle hooks, while
 * setLanguage and the create, window-focus and back-press hooks do nothing by default. initSDK is
 * the only place here that sets the activity on the agent and its three plugins, and setDebugMode
 * pushes a single flag to all four. The plugins hold neither value of their own until those calls.
 * initSDK, setDebugMode and release use all three plugins without null checks, so the constructor
 * needs non-null arguments.
 */
package onlysdk.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import onlysdk.framework.enumtype.AgentFuncType;
import onlysdk.framework.listener.SDKActionListener;

/**
 * Base of a channel's SDK entry: holds the user, payment and share plugins and hands them the
 * activity and the debug flag.
 */
public abstract class OnlySDKAgent {
	protected static OnlySDKAgent _agent = null;
	protected String _channelName = "";
	protected Activity _activity = null;
	/**
	 * Stored by setSDKActionListener; this class never calls it, so reporting is left to
	 * subclasses.
	 */
	protected SDKActionListener _lisenerSDKAct = null;
	protected boolean _isDebugMode = false;

	protected OnlySDKUser _userSDK;
	protected OnlySDKIAP _iapSDK;
	protected OnlySDKShare _shareSDK;

	public OnlySDKAgent(OnlySDKUser userSdk, OnlySDKIAP iapSdk, OnlySDKShare shareSDK) {
		_userSDK = userSdk;
		_iapSDK = iapSdk;
		_shareSDK = shareSDK;
	}

	public abstract String getSDKVersion();

	public abstract int getSDKType();

	public void initSDK(String appName, String appID, String appKey, String appSecret, String privateKey, Activity act,
			boolean isLandScape, boolean isBgTransparent, HashMap<String, String> extraInfo) {
		// The other arguments are ignored here. A subclass that overrides this method must call
		// super, or the plugins keep a null activity.
		_activity = act;
		_userSDK._activity = act;
		_iapSDK._activity = act;
		_shareSDK._activity = act;
	}

	public void release() {
		// Runs each plugin's releaseData in turn; for the user plugin this clears the login flag
		// and the session id.
		_userSDK.releaseData();
		_iapSDK.releaseData();
		_shareSDK.releaseData();
	}

	public void setLanguage(HashMap<String, String> info) {
	}

	public void setDebugMode(boolean bDebug) {
		_isDebugMode = bDebug;
		_userSDK._isDebugMode = bDebug;
		_iapSDK._isDebugMode = bDebug;
		_shareSDK._isDebugMode = bDebug;
	}

	public void setSDKActionListener(SDKActionListener listener) {
		_lisenerSDKAct = listener;
	}

	public String getChannelName() {
		return _channelName;
	}

	public OnlySDKUser getUserPlugin() {
		return _userSDK;
	}

	public OnlySDKIAP getIAPPlugin() {
		return _iapSDK;
	}

	public OnlySDKShare getSharePlugin() {
		return _shareSDK;
	}

	public abstract boolean isSupportFunction(AgentFuncType type);

	public void onCreateHandle(Bundle savedInstanceState) {
	}

	public abstract void onStartHandle(HashMap<String, String> info);

	public abstract void onRestart();

	public abstract void onResumeHandle(HashMap<String, String> info);

	public abstract void onPauseHandle(HashMap<String, String> info);

	public abstract void onStopBeforeSuperHandle(HashMap<String, String> info);

	public abstract void onStopHandle(HashMap<String, String> info);

	public abstract void onDestroyHandle(HashMap<String, String> info);

	public abstract void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> info);

	public abstract void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> info);

	public abstract void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> info);

	public abstract void onNewIntentHandle(Intent intent);

	public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> info) {
	}

	public void onBackPressedHandle(HashMap<String, String> info) {
	}
}
