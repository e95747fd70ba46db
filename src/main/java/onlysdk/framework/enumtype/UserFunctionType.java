/*
 * Account-plugin features that OnlySDKUser.isSupportFunction reports, one at a time, as supported
 * or not.
 */
package onlysdk.framework.enumtype;

public enum UserFunctionType {
	kUserFuncTypeLogIn,
	kUserFuncTypeShowPauseScreen,
	kUserFuncTypeShowExitScreen,
	kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent,
	kUserFuncTypeEnterPlatformCenter,
	kUserFuncTypeEnterForum,
	kUserFuncTypeFeedback,
	kUserFuncTypeEnterService,
	kUserFuncTypeGuestRegister,
	kUserFuncTypeAntiAddictionQuery
}
