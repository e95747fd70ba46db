/*
 * Object the page can call. WebViewActivity gives it the activity and the webview, and
 * invokeJSMethod uses them to call back into the page.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

/**
 * 注入网页的js对象，WebViewActivity创建后设置activity和webview
 */
public class SDKJSMethod {

    private Activity mActivity;
    private SDKWebView mSDKWebView;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        mSDKWebView = sdkWebView;
    }

    /**
     * 在UI线程调用网页的js方法functionName，params作为字符串参数传入
     */
    public void invokeJSMethod(final String functionName, final String params) {
        // setActivity and setSDKWebView must have been called first, or this throws
        // NullPointerException.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls belong on the UI thread, hence runOnUiThread; JSONObject.quote
                // turns params into a JS string literal, so function f with params a"b runs
                // f("a\"b"), and the returned value is dropped.
                mSDKWebView.evaluateJavascript(functionName + "(" + JSONObject.quote(params) + ")", null);
            }
        });
    }
}
