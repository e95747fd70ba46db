/*
 * Routes the web view activity's onActivityResult to GM99LoginManagerImpl, the same handler the
 * login presenter uses, so results from actions started inside pages reach it.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.presenter.IWebviewActivityPresenter;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;

/**
 * WebViewActivity的presenter，页面里Facebook分享等返回的结果交给Facebook处理
 */
public class GM99WebviewActivityPresenter extends IWebviewActivityPresenter {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GM99LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }
}
