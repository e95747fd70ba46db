/*
 * Base class whose lifecycle hooks all do nothing, so a subclass overrides only the ones it needs.
 * Each hook receives the activity forwarding the event, and onActivityResult also gets the request
 * code, the result code and the data.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * WebViewActivity的业务处理，由WebViewActivity按类名创建并转发生命周期
 */
public abstract class IWebviewActivityPresenter {

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
