/*
 * Callback for SDK-level results such as initialization, carrying a message and a map of extra
 * info.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.SDKActionResultCode;

public interface SDKActionListener {
	void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info);
}
