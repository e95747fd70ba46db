/*
 * Callback that an account plugin holds to report login and logout results, with a message and
 * extra info.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.UserActionResultCode;

public interface UserActionListener {
	void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info);
}
