/*
 * WebViewClient that ties an optional progress dialog to page loads: it is shown in onPageStarted
 * and dismissed in onPageFinished.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDKWebView的WebViewClient，页面加载时显示进度对话框（有的话），加载完成后关闭
 */
public class SDKWebViewClient extends WebViewClient {

    protected Activity mActivity;
    protected Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebViewClient(Activity activity, Dialog progressDialog) {
        mActivity = activity;
        mProgressDialog = progressDialog;
    }

    /**
     * Not set by the constructors, so a subclass that needs the view must have it set here.
     */
    public void setSDKWebView(SDKWebView sdkWebView) {
        mSDKWebView = sdkWebView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Skipped while the activity is finishing, since showing a dialog on a finishing activity
        // can fail.
        if (mProgressDialog != null && !mActivity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Dismissed only if showing, so a finish with no matching start does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
