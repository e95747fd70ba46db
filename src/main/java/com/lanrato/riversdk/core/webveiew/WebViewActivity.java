/*
 * Hosts a web page whose parts are chosen by the starting intent. Class names in its extras pick
 * the SDKWebView subclass, the object injected into the page, an extension view laid over the
 * page, and a presenter. onCreate builds these by reflection, wires the JS object to this activity
 * and the webview, stacks the views in one FrameLayout, and then loads URL. Each later lifecycle
 * call goes to the extension view and the presenter, and the WEBVIEW show callback hears when the
 * screen opens and closes.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.presenter.IWebviewActivityPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * 承载SDKWebView的Activity，webview、注入的js对象、扩展view和presenter由intent里的类名创建
 */
public class WebViewActivity extends Activity {
    public static final String TAG = "WebViewActivity";

    private SDKWebView mSDKWebView;
    private IExtendView mExtendView;
    private IWebviewActivityPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        LogHelper.i(TAG, "onCreate url = " + url);

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        SDKJSMethod jsMethod;
        try {
            // The named classes need these public constructors: (Activity, ProgressBar) for the
            // webview and (Activity, SDKWebView) for the extension view; the JS object and the
            // presenter need a no-argument one.
            mSDKWebView = (SDKWebView) Class.forName(intent.getStringExtra("WEBVIEW_PATH"))
                    .getConstructor(Activity.class, ProgressBar.class).newInstance(this, progressBar);
            jsMethod = (SDKJSMethod) Class.forName(intent.getStringExtra("JS_METHOD_CLASS_PATH")).newInstance();
            mExtendView = (IExtendView) Class.forName(intent.getStringExtra("EXTEND_VIEW_PATH"))
                    .getConstructor(Activity.class, SDKWebView.class).newInstance(this, mSDKWebView);
            mPresenter = (IWebviewActivityPresenter) Class.forName(intent.getStringExtra("ACTIVITY_PRESENTER_CLASS_PATH")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The JS object gets its activity and webview before the page can reach it, so a call from
        // the page already finds both set.
        jsMethod.setActivity(this);
        jsMethod.setSDKWebView(mSDKWebView);
        // The page reaches jsMethod under the name given in INJECT_OBJECT_NAME.
        mSDKWebView.addJavascriptInterface(jsMethod, intent.getStringExtra("INJECT_OBJECT_NAME"));

        FrameLayout layout = new FrameLayout(this);
        layout.addView(mSDKWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Children stack in the order they are added, so the progress bar draws over the top of
        // the page and the extension view over both.
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(mExtendView);
        setContentView(layout);

        // Lifecycle calls start only once the layout is set, and the URL loads last, after the
        // extension view and presenter are created and the view is shown.
        mExtendView.onCreate(this);
        mPresenter.onCreate(this);
        mExtendView.show();
        mSDKWebView.loadUrl(url);

        ShowViewCallback callback = SDKCallbackInstance.getInstance().getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback != null) {
            callback.onViewShow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mExtendView.onStart(this);
        mPresenter.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mExtendView.onRestart(this);
        mPresenter.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The webview is resumed and paused together with the activity, so its work pauses while
        // the page is not in front.
        mSDKWebView.onResume();
        mExtendView.onResume(this);
        mPresenter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSDKWebView.onPause();
        mExtendView.onPause(this);
        mPresenter.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mExtendView.onStop(this);
        mPresenter.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mExtendView.onActivityResult(this, requestCode, resultCode, data);
        mPresenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The extension view and presenter are torn down while the webview still exists; the
        // webview is destroyed before super.onDestroy, and the dismiss callback comes last.
        mExtendView.onDestroy(this);
        mPresenter.onDestroy(this);
        mSDKWebView.destroy();
        super.onDestroy();
        ShowViewCallback callback = SDKCallbackInstance.getInstance().getShowViewCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback != null) {
            callback.onViewDismiss();
        }
    }
}
