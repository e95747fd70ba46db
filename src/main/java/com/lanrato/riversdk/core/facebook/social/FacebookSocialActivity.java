/*
 * Shows a full-screen web view. After a Facebook login through FacebookWrapper, it loads the
 * social app page with the role parameters, the Facebook id and token, a time stamp and an MD5
 * sign. If the login fails or is cancelled, the activity finishes. Both extra bundles have to be
 * in the starting intent, because they are read in the login callback without a null check.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

/**
 * Facebook社交中心：登录Facebook后打开社交应用页面（FBSOCIAL_APP_HOST）
 * extras: PARAMS_BUNDLE(serverId, roleId, roleName, appId), REQUEST_BUNDLE(FBSOCIAL_APP_HOST, SECRETKEY)
 */
public class FacebookSocialActivity extends Activity {
    public static final String TAG = "FacebookSocialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle params = getIntent().getBundleExtra("PARAMS_BUNDLE");
        final Bundle request = getIntent().getBundleExtra("REQUEST_BUNDLE");
        final WebView webView = new WebView(this);
        // JavaScript runs on the page, and a plain WebViewClient keeps link navigation inside this
        // view instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        FacebookWrapper.getInstance().facebookLogin(this, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle user) {
                String fbId = user.getString("fbId");
                String timeStamp = CommonUtils.getSystemTimeMillis();
                Uri.Builder builder = Uri.parse(request.getString("FBSOCIAL_APP_HOST")).buildUpon();
                // Every key of PARAMS_BUNDLE is copied into the query, so adding a key to that
                // bundle adds it to the URL.
                for (String key : params.keySet()) {
                    builder.appendQueryParameter(key, params.getString(key));
                }
                // The sign covers serverId, roleId, fbId, the time stamp and the key joined with
                // no separators; the other parameters and the token are sent unsigned.
                builder.appendQueryParameter("fbId", fbId)
                        .appendQueryParameter("fbToken", user.getString("token"))
                        .appendQueryParameter("timeStamp", timeStamp)
                        .appendQueryParameter("sign", MD5Util.getMd5(params.getString("serverId") + params.getString("roleId")
                                + fbId + timeStamp + request.getString("SECRETKEY")));
                webView.loadUrl(builder.build().toString());
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                LogHelper.w(TAG, "facebook login failed: " + errorMessage);
                // ToastUtil posts the toast to the main thread and shows nothing for an empty
                // message.
                ToastUtil.toastByData(FacebookSocialActivity.this, errorMessage);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
