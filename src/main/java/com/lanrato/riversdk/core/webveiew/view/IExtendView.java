/*
 * Base class for a FrameLayout that sits beside an SDKWebView and receives, one call at a time,
 * the host activity's lifecycle and activity-result calls, plus show and hide. Subclasses
 * implement each of these and, through View.OnClickListener, onClick as well.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * webview的扩展view（如工具条），由WebViewActivity按类名创建并转发生命周期
 */
public abstract class IExtendView extends FrameLayout implements View.OnClickListener {

    /**
     * The web view passed in at construction, kept for subclasses to act on.
     */
    protected SDKWebView mSDKWebview;

    /** true时show()也保持隐藏 */
    protected boolean isNeverShow;

    public IExtendView(Activity activity, SDKWebView sdkWebView) {
        super(activity);
        mSDKWebview = sdkWebView;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void show();

    public abstract void hide();
}
