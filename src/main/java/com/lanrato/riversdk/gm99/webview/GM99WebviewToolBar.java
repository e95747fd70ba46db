/*
 * Adds a toolbar strip to the SDK WebView with back, forward, reload and close buttons. The
 * constructor inflates the layout, wires the four image views to this object's onClick and pins
 * the bar at the top at full width. Clicks are forwarded to the inherited mSDKWebview. The
 * lifecycle callbacks of IExtendView are left empty, and show respects the inherited isNeverShow
 * flag.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * WebviewToolBar webview的扩展工具条功能
 */
public class GM99WebviewToolBar extends IExtendView {
    public final static String TAG = "WebviewToolBar";
    private ImageView mIvGoback;
    private ImageView mIvGofoward;
    private ImageView mIvReload;
    private ImageView mIvClose;

    public GM99WebviewToolBar(Activity activity, SDKWebView sdkWebView) {
        super(activity, sdkWebView);
        init(activity);
        // Layout parameters are set after init so the inflated content is already added.
        // FrameLayout parameters, including the top gravity, take effect when the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
    }

    private void init(Activity activity) {
        // The layout and view ids are looked up by resource name at run time. The layout named
        // here must define all four ids, because each found view is used straight away to set its
        // listener.
        int layoutId = ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar");
        View view = View.inflate(activity, layoutId, null);
        int ivGobackId = ResourceUtils.getResourceId(activity, "iv_goback");
        mIvGoback = view.findViewById(ivGobackId);
        int gofowardId = ResourceUtils.getResourceId(activity, "iv_gofoward");
        mIvGofoward = view.findViewById(gofowardId);
        int ivReloadId = ResourceUtils.getResourceId(activity, "iv_reload");
        mIvReload = view.findViewById(ivReloadId);
        int ivCloseId = ResourceUtils.getResourceId(activity, "iv_close");
        mIvClose = view.findViewById(ivCloseId);

        mIvGoback.setOnClickListener(this);
        mIvGofoward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        addView(view);
    }

    /**
     * The lifecycle hooks do nothing for this toolbar.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        // Without a WebView, every click is logged and ignored. Otherwise the clicked view is
        // matched against the four buttons, which for a View means identity, and a view that
        // matches none is ignored.
        if(mSDKWebview == null) {
            LogHelper.w(TAG, "onClick webview is null!");
            return;
        }
        if (v.equals(mIvGoback)) {
            LogHelper.w(TAG, "onClick goBackPage");
            mSDKWebview.goBackPage();
        } else if (v.equals(mIvGofoward)) {
            LogHelper.w(TAG, "onClick goForwardPage");
            mSDKWebview.goForwardPage();
        } else if (v.equals(mIvReload)) {
            LogHelper.w(TAG, "onClick reloadPage");
            mSDKWebview.reloadPage();
        } else if (v.equals(mIvClose)) {
            LogHelper.w(TAG, "onClick closePage");
            mSDKWebview.closePage();
        }
    }

    @Override
    public void show() {
        // When isNeverShow is set, show hides the bar instead, so it stays GONE and takes no
        // layout space.
        if(isNeverShow) {
            hide();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide(){
        setVisibility(GONE);
    }
}
