/*
 * Web view client that adds nothing to SDKWebViewClient; it passes the activity and the optional
 * progress dialog straight to the parent constructors.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;

public class GM99WebViewClient extends SDKWebViewClient {

    public GM99WebViewClient(Activity activity) {
        super(activity);
    }

    public GM99WebViewClient(Activity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }
}
