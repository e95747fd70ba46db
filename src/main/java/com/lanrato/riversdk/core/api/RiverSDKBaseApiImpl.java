/*
 * Defines what every platform SDK must implement and adds shared behavior: login state read from
 * the UserInformation singleton, lifecycle hooks that only log, the SDK language taken from
 * config, and the success and error replies for SDKCallback. RiverSDKApi builds a subclass through
 * reflection and forwards the game's calls to it. Replies use code 1 for success with a map of
 * string details; errorCallback puts its message under "msg".
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** what every platform's SDK offers the game; a platform extends it */
public abstract class RiverSDKBaseApiImpl {
    private static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * handleInit and errorCallback below build the success and failure replies for a callback like
     * this one.
     */
    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentOnlineChatView(Activity activity);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                            String serverId, String productId, String cpOrderId, String remark,
                                            SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKFacebookShare(Activity activity, String id, String serverId, String roleId,
                                            String roleName, String filePath, SDKCallback callback);

    public abstract void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKInviteFromSocialAPP(Activity activity, String title, String message, String shareUrl,
                                                  SocialType socialType, SDKCallback callback);

    public abstract void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    public abstract void sqSDKGetDeepLinkData(Activity activity, SDKCallback callback);

    /**
     * Reads the shared UserInformation singleton, so the result reflects whatever login or logout
     * last stored there; a subclass may override it.
     */
    public boolean sqSDKhasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }

    /**
     * Each lifecycle hook here only logs its name; a platform that needs the activity's lifecycle
     * overrides the hooks it uses.
     */
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        LogHelper.i(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /** applies the SDK language of the config constant LOCATION, when one is set */
    protected void initSDKLocale(Activity activity) {
        // Reads the SDK config map of SDKInformation; when LOCATION is null or empty, the device
        // language stays in place.
        String location = SDKInformation.getInstance().getSdkConfigMap().getStringData("LOCATION");
        if (StringVerifyUtil.isEmpty(location)) {
            return;
        }
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        // The config value may use an underscore, as in zh_TW, but forLanguageTag needs hyphens,
        // so zh_TW becomes zh-TW; with the underscore the tag would not parse as that language.
        config.setLocale(Locale.forLanguageTag(location.replace('_', '-')));
        // This changes the activity's resources in place, so strings loaded afterwards use the new
        // language; text already shown in views keeps the old language.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** answers the init callback with code 1 and the SDK's identity */
    protected void handleInit(Activity activity, String sdkTag, DataMap metaData, SDKCallback callback) {
        // The reply carries the package name, the config values GAMECODE, PRODUCTID and PTCODE
        // under short keys, and the device id; the metaData argument is not read here.
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        Map<String, String> params = new HashMap<>();
        params.put("packageName", activity.getPackageName());
        params.put("gid", config.getStringData("GAMECODE"));
        params.put("pid", config.getStringData("PRODUCTID"));
        params.put("ptCode", config.getStringData("PTCODE"));
        params.put("device", SDKInformation.getInstance().getDeviceId());
        // sdkTag only labels this log line.
        LogHelper.i(TAG, sdkTag + " init finished, params=" + params);
        // The callback runs on the thread that called handleInit; no thread switch happens.
        callback.onResult(1, params);
    }

    /**
     * The code is passed through as given, so the caller picks the failure code; only the message
     * goes into the map, under "msg".
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        callback.onResult(code, params);
    }
}
