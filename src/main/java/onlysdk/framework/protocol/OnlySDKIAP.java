/*
 * The agent fills _activity and _isDebugMode. Subclasses report their version and whether paying
 * is supported, and they receive each payment request as a string map.
 */
package onlysdk.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

/**
 * Base of a channel's payment plugin.
 */
public abstract class OnlySDKIAP {
	protected String _channelName = "";
	protected Activity _activity = null;
	protected boolean _isDebugMode = false;

	public abstract String getPluginVersion();

	public void releaseData() {
	}

	public abstract void payForProduct(HashMap<String, String> info);

	public abstract boolean isSupportFunction();
}
