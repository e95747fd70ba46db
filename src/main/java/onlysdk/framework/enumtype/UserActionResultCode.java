/*
 * Result codes delivered to UserActionListener, for login success, login failure and logout
 * success.
 */
package onlysdk.framework.enumtype;

public enum UserActionResultCode {
	kLoginSuccess,
	kLoginFail,
	kLogoutSuccess
}
