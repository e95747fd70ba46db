/*
 * Holds the entry object the game uses. Its constructor loads the platform's implementation by
 * class name through reflection, and every method afterwards forwards its arguments unchanged to
 * that one instance. The platform class must extend RiverSDKBaseApiImpl and have a public
 * no-argument constructor. The lifecycle methods pass the activity callbacks through; the base
 * implementation only logs them.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;

import java.util.Locale;

/** the game's entry to the SDK: picks the platform's implementation and forwards each call to it */
public class RiverSDKApi {
    /**
     * Set once in the constructor and never null after it returns.
     */
    private final RiverSDKBaseApiImpl sdkApi;

    /** platform "gm99" gives com.lanrato.riversdk.gm99.GM99SDKApi */
    public RiverSDKApi(String platform) {
        // Locale.US keeps upper-casing the same whatever the device language; under a Turkish
        // locale an "i" would become a dotted capital and the class would not be found. A null
        // platform throws NullPointerException here, before the try.
        String className = "com.lanrato.riversdk." + platform + "." + platform.toUpperCase(Locale.US) + "SDKApi";
        try {
            // Any failure, whether the class is missing, is not a RiverSDKBaseApiImpl, lacks an
            // accessible no-argument constructor or throws while being built, becomes
            // IllegalArgumentException, so a bad platform string fails as soon as the object is
            // created.
            sdkApi = (RiverSDKBaseApiImpl) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("no SDK for platform " + platform, e);
        }
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKInit(activity, callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKPresentLoginView(activity, callback);
    }

    /**
     * Unless the platform overrides it, the answer comes from the shared UserInformation
     * singleton.
     */
    public boolean sqSDKhasLogin() {
        return sdkApi.sqSDKhasLogin();
    }

    public void sqSDKLogout(Context context, SDKCallback callback) {
        sdkApi.sqSDKLogout(context, callback);
    }

    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        sdkApi.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentOnlineChatView(Activity activity) {
        sdkApi.sqSDKPresentOnlineChatView(activity);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
    }

    public void onCreate(Activity activity) {
        sdkApi.onCreate(activity);
    }

    public void onStart(Activity activity) {
        sdkApi.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }
}
