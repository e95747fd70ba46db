/*
 * One shared instance offers two helpers. shareToSocialApp sends a plain-text share intent aimed
 * at one app's package and reports through an SDKCallback whether it could be launched.
 * getDeepLinkData reads the data URI of the intent that started the activity and returns it
 * together with its query parameters.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 社交应用邀请分享与深度链接
 */
public class SocialShareManager {
    public static final String TAG = "SocialShareManager";

    private static final SocialShareManager INSTANCE = new SocialShareManager();

    public static SocialShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * 通过系统分享把邀请文字和链接发到指定的社交应用
     */
    public void shareToSocialApp(Activity activity, String title, String message, SocialType socialType, String shareUrl, SDKCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage aims the share at socialType's app only. The text is message, a space, then
        // shareUrl, so Join me and X give Join me X.
        intent.setPackage(socialType.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + shareUrl);
        Map<String, String> result = new HashMap<String, String>();
        // No matching activity, as when the app is not installed, gives code 0 and a msg such as
        // LINE not installed; code 1 only means the share screen was launched, not that anything
        // was posted.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LogHelper.w(TAG, "shareToSocialApp app not installed: " + socialType.getPackageName());
            result.put("msg", socialType.name() + " not installed");
            callback.onResult(0, result);
            return;
        }
        activity.startActivity(intent);
        result.put("msg", "share to " + socialType.name());
        callback.onResult(1, result);
    }

    /**
     * 打开应用的深度链接：deepLink及其查询参数
     */
    public void getDeepLinkData(Activity activity, ResultCallback<Map<String, String>> callback) {
        // Uses the intent the activity holds now; with no intent or no data the failure code is 0.
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null) {
            callback.onFailure(0, "no deep link");
            return;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("deepLink", uri.toString());
        // Query parameters are added after deepLink, so one named deepLink would replace it; for a
        // repeated name getQueryParameter keeps the first value, so code=7&code=8 gives code=7.
        for (String name : uri.getQueryParameterNames()) {
            result.put(name, uri.getQueryParameter(name));
        }
        callback.onSuccess(1, result);
    }
}
