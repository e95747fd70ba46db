/*
 * Shows a non-cancelable dialog holding a web view and two buttons, and reports the player's
 * choice to the listener given at construction. The caller builds the dialog, then calls show(url)
 * to load the page and display it. A tap on either button dismisses the dialog before the
 * listener's onConfirm or onCancel runs.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 隐私协议弹窗：同意后继续登录，拒绝则关闭登录界面
 */
public class SafetyCertDialog extends BaseDialog implements View.OnClickListener {

    private WebView wvPrivacy;
    private View btnAgree;
    private View btnDisagree;
    private OnBtnClickListener mListener;

    public SafetyCertDialog(Activity activity, OnBtnClickListener listener) {
        super(activity);
        mListener = listener;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_dialog_safety_cert"), null);
        wvPrivacy = view.findViewById(ResourceUtils.getResourceId(activity, "wvPrivacy"));
        btnAgree = view.findViewById(ResourceUtils.getResourceId(activity, "btnAgree"));
        btnDisagree = view.findViewById(ResourceUtils.getResourceId(activity, "btnDisagree"));
        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
        setContentView(view);
        // Back and outside taps cannot close it, so the dialog only ends through the two buttons,
        // and each of them reaches the listener.
        setCancelable(false);
    }

    public void show(String url) {
        wvPrivacy.loadUrl(url);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.equals(btnAgree)) {
            mListener.onConfirm();
        } else if (v.equals(btnDisagree)) {
            mListener.onCancel();
        }
    }
}
