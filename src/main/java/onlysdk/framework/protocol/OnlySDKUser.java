/*
 * Subclasses implement every account action, each taking a string map of extra info, and report
 * outcomes through the UserActionListener set here. Login state lives in a private flag that
 * subclasses change only through SetLoginState, while the user id, name and session id are
 * protected strings they write directly. releaseData, which the agent's release calls, clears the
 * login flag and the session but keeps the user id and name.
 */
package onlysdk.framework.protocol;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.HashMap;

import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.listener.UserActionListener;

/**
 * Base of a channel's account plugin: keeps the login state, the session and the current user.
 */
public abstract class OnlySDKUser {
	protected String _channelName = "";
	protected Activity _activity = null;
	protected boolean _isDebugMode = false;
	/**
	 * These start empty rather than null, so the getters return "" before any login.
	 */
	protected String _strCurUserID = "";
	protected String _strCurUserName = "";
	protected String _strSessionID = "";
	protected boolean _isOpenedFloatWnd = false;
	private boolean _isLogined = false;
	private UserActionListener _actionListener = null;

	public abstract String getPluginVersion();

	public void releaseData() {
		_isLogined = false;
		_strSessionID = "";
	}

	/**
	 * Besides releaseData, this is the only way _isLogined changes.
	 */
	protected void SetLoginState(boolean bLogined) {
		_isLogined = bLogined;
	}

	public boolean isLogined() {
		return _isLogined;
	}

	public boolean isGuest() {
		// Defaults to false; a channel with guest accounts must override it.
		return false;
	}

	public String getSessionId() {
		return _strSessionID;
	}

	public String getUserName() {
		return _strCurUserName;
	}

	public String getUserID() {
		return _strCurUserID;
	}

	public void setActionListener(UserActionListener listener) {
		_actionListener = listener;
	}

	/**
	 * This is null until setActionListener runs, so callers must check it before reporting.
	 */
	public UserActionListener getActionListener() {
		return _actionListener;
	}

	public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event, HashMap<String, String> info) {
		return false;
	}

	public abstract void login(HashMap<String, String> info);

	public abstract void logout(HashMap<String, String> info);

	public abstract void switchAccount(HashMap<String, String> info);

	public abstract void showPauseScreen(HashMap<String, String> info);

	public abstract void showExitScreen(HashMap<String, String> info);

	public abstract void submitExtendDataToSDK(HashMap<String, String> info);

	public abstract void openSDKFloatWnd(HashMap<String, String> info);

	public abstract void enterPlatformCenter(HashMap<String, String> info);

	public abstract void enterPlatformForum(HashMap<String, String> info);

	public abstract void enterPlatformFeedback(HashMap<String, String> info);

	public abstract void enterService(HashMap<String, String> info);

	public abstract void doAntiAddictionQuery(HashMap<String, String> info);

	public abstract void doRealNameRegister(HashMap<String, String> info);

	public abstract void doGuestRegister(HashMap<String, String> info);

	public abstract boolean isSupportFunction(UserFunctionType type);
}
