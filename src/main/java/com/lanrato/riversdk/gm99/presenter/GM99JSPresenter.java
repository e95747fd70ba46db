/*
 * Carries out the business actions that web pages request through the JavaScript bridge: closing
 * the hosting activity, opening FAQ or chat pages in the device browser, and sharing an image to
 * Facebook. Chat and FAQ links are built by GM99WebViewUtil from the SDK's own session data rather
 * than from page input. fbShare parses the page's JSON, shares through the FacebookShare singleton
 * and returns the outcome to a named JavaScript function through the BusinessCallback.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GM99JSPresenter implements IJSBusinessPresenter {

    public static final String TAG = GM99JSPresenter.class.getSimpleName();

    @Override
    public void closeWebView(Activity activity) {
        activity.finish();
    }

    @Override
    public void openFaqInBrowser(Activity activity) {
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null);
        WebViewUtil.openBrowser(activity, url);
    }

    /**
     * 会话链接里的gameId和serverId取自SDK，网页传来的只记日志
     */
    @Override
    public void openChatInBrowser(Activity activity, String gameId, String serverId) {
        LogHelper.i(TAG, "openChatInBrowser gameId = " + gameId + " serverId = " + serverId);
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewUtil.openBrowser(activity, url);
    }

    @Override
    public void openVIPChatInBrowser(Activity activity, String gameId, String serverId) {
        LogHelper.i(TAG, "openVIPChatInBrowser gameId = " + gameId + " serverId = " + serverId);
        String url = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.CHATVIP, null);
        WebViewUtil.openBrowser(activity, url);
    }

    @Override
    public void openBrowserWithURL(Activity activity, String url) {
        // The page-supplied URL goes to the browser unchanged.
        WebViewUtil.openBrowser(activity, url);
    }

    /**
     * params: {"callback":网页的js方法名, "id", "serverId", "roleId", "roleName", "filePath"}
     * 分享结束后以{"code","msg"}回调该js方法；分享参数与sqSDKFacebookShare相同
     */
    @Override
    public void fbShare(Activity activity, String params, final BusinessCallback callback) {
        // Final so that the share callback can read the JavaScript function name from it once
        // sharing ends.
        final JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            LogHelper.e(TAG, "fbShare params error: " + e.getMessage());
            // On unparsable params the method logs and returns, and the page's JavaScript callback
            // is never invoked.
            return;
        }
        // Facebook parameters are applied again on every share, before the share call.
        FacebookShare.getInstance().init(GM99SDKApi.facebookSocialParams());
        // Missing keys become empty strings through optString instead of failing the share.
        FacebookShare.getInstance().facebookShareWithImage(activity, json.optString("id"), json.optString("serverId"),
                json.optString("roleId"), json.optString("roleName"), json.optString("filePath"), new FacebookShare.ShareCallback() {
            @Override
            public void onFinished(int code, String msg) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", code);
                    result.put("msg", msg);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "fbShare result error: " + e.getMessage());
                }
                // If building the result throws, the partly filled JSON is still sent; an absent
                // "callback" key gives an empty function name.
                callback.onFinished(json.optString("callback"), result.toString());
            }
        });
    }
}
