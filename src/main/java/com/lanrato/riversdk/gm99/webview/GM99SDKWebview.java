/*
 * Creates the SDK WebView used for these pages and attaches a GM99WebViewClient to it, with every
 * constructor running the base constructor and then init.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * 负责sdkwebview承载webview的创建
 */

public class GM99SDKWebview extends SDKWebView {
    public static final String TAG = "GM99SDKWebview";

    public GM99SDKWebview(Activity activity) {
        super(activity);
        init(activity, null);
    }

    public GM99SDKWebview(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
        init(activity, null);
    }

    public GM99SDKWebview(Activity activity, Dialog progressDialog) {
        super(activity, progressDialog);
        init(activity, progressDialog);
    }

    private void init(Activity activity, Dialog progressDialog) {
        // Only the Dialog constructor passes a dialog to the client, and the ProgressBar one
        // passes null, so its client is built without one. The client is linked back to this view
        // before it is installed.
        if(progressDialog != null) {
            webViewClient = new GM99WebViewClient(activity, progressDialog);
        } else {
            webViewClient = new GM99WebViewClient(activity);
        }
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
    }
}
