/*
 * WebView with JavaScript and DOM storage on. It can mirror load progress on a given ProgressBar.
 * Its navigation methods do nothing when there is no page to move to. closePage ends the hosting
 * Activity, not just the view.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * SDK的webview，开启js，加载进度显示在进度条上（有的话），并提供页面的前进、后退、刷新、关闭
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    protected Activity mActivity;
    protected SDKWebViewClient webViewClient;

    public SDKWebView(Activity activity) {
        this(activity, (ProgressBar) null);
    }

    public SDKWebView(Activity activity, final ProgressBar progressBar) {
        super(activity);
        mActivity = activity;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without a ProgressBar, no WebChromeClient is set here.
        if (progressBar != null) {
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar stays visible below 100 and hides at 100; for example, 40 shows it
                    // and 100 hides it.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * 进度对话框交给子类的WebViewClient显示和关闭
     */
    public SDKWebView(Activity activity, Dialog progressDialog) {
        this(activity, (ProgressBar) null);
    }

    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    public void closePage() {
        LogHelper.i(TAG, "closePage");
        // Finishes the Activity given to the constructor.
        mActivity.finish();
    }
}
