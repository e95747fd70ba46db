package onlysdk.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

import onlysdk.framework.enumtype.ShareType;

/**
 * Base of a channel's share plugin. A plugin that does not override isSupportFunction takes every
 * share type to its share method.
 */
public abstract class OnlySDKShare {
	protected String _channelName = "";
	protected Activity _activity = null;
	protected boolean _isDebugMode = false;

	public abstract String getPluginVersion();

	public void releaseData() {
	}

	public abstract void share(ShareType type, HashMap<String, String> info);

	public boolean isSupportFunction(ShareType type) {
		return true;
	}
}
