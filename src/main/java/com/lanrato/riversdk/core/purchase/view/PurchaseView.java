/*
 * Base view for the purchase screen. It is an IView whose lifecycle hooks are empty except for a
 * log line in onCreate, so subclasses override only what they need. It holds the presenter that
 * runs the purchase and receives onContactService from the presenter's resupply dialog.
 * errorCallback reports a failure to an SDKCallback.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面基类，由PurchaseActivity创建
 */
public abstract class PurchaseView extends IView {
    public static final String TAG = "PurchaseView";

    /**
     * Presenter that subclasses drive; this class only declares it.
     */
    protected PurchasePresenter mPresenter;

    public PurchaseView(Activity activity, Bundle params) {
        super(activity, params);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate");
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

    /**
     * 补单提示中玩家选择联系客服
     */
    public void onContactService() {
        LogHelper.i(TAG, "onContactService");
    }

    /**
     * A null callback is ignored; otherwise the code passes through unchanged with a map holding
     * only msg, so code 0 with msg x gives onResult(0, {msg=x}).
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("msg", msg);
            callback.onResult(code, result);
        }
    }
}
