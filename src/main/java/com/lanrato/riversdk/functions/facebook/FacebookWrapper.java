/*
 * Singleton facade over FacebookService. initFacebookSDK reads FACEBOOK_APP_ID from the SDK
 * config. Login and the friend query report through FBCallback instead of returning values, and
 * they fail with FB_ERROR_NOT_LOGIN when the service gives no user or has no session. No method
 * here calls onCancel.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * Facebook SDK的对接：初始化、登录、登出、游戏内好友
 */
public class FacebookWrapper {
    public static final String TAG = "FacebookWrapper";

    /**
     * Sent to onFailed both when logIn returns no user and when the friend query finds no
     * logged-in session.
     */
    public static final int FB_ERROR_NOT_LOGIN = 20001;

    private static final FacebookWrapper INSTANCE = new FacebookWrapper();

    public interface FBCallback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, String errorMessage);

        void onCancel();
    }

    public static FacebookWrapper getInstance() {
        return INSTANCE;
    }

    public void initFacebookSDK(Activity activity) {
        FacebookService.init(activity, SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));
    }

    /**
     * Facebook登录，onSuccess返回fbId和token
     */
    public void facebookLogin(Activity activity, FBCallback<Bundle> callback) {
        // A null Bundle is the only failure signal. It is treated as a failed login and reported
        // with the not-initialized message.
        Bundle user = FacebookService.logIn(activity);
        if (user == null) {
            callback.onFailed(FB_ERROR_NOT_LOGIN, "Facebook SDK not initialized");
            return;
        }
        Bundle result = new Bundle();
        // Keys are renamed: the service's "id" becomes "fbId" while "token" keeps its name.
        // GM99LoginManagerImpl reads exactly these two keys.
        result.putString("fbId", user.getString("id"));
        result.putString("token", user.getString("token"));
        callback.onSuccess(result);
    }

    public void facebookLogout() {
        FacebookService.logOut();
    }

    /**
     * 登录和分享的结果由Facebook SDK直接回调，这里只记录
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
    }

    /**
     * 已登录Facebook账号在本游戏中的好友（inviteToken, name, picture, fbid）
     */
    public void facebookGetInGameFriendsInfo(FBCallback<Bundle[]> callback) {
        if (!FacebookService.isLoggedIn()) {
            callback.onFailed(FB_ERROR_NOT_LOGIN, "Facebook not logged in");
            return;
        }
        callback.onSuccess(FacebookService.getInGameFriends());
    }
}
