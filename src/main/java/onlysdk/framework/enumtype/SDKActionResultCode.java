/*
 * Result codes given to SDKActionListener, for initialization success and for failure.
 */
package onlysdk.framework.enumtype;

public enum SDKActionResultCode {
	kSDKActionInitSuccess,
	kSDKActionInitFail
}
