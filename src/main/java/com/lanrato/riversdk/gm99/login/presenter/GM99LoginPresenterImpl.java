/*
 * Implements the login presenter by forwarding each login-screen action to GM99LoginManagerImpl or
 * GM99WebViewUtil, and keeps no state of its own. Login and register pass the caller's callback
 * straight to the manager, and activity results go to that same manager. The find-password,
 * service and privacy actions each open a web page built from a web type or from fixed URL
 * constants.
 */
package com.lanrato.riversdk.gm99.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.Map;

public class GM99LoginPresenterImpl implements IloginPresenter {

    public void login(Activity activity, UserType userType, String account, String password, ResultCallback<Map<String, String>> callback) {
        // The true flag and the user type are passed on unchanged; the manager decides how they
        // shape the request.
        GM99LoginManagerImpl.doLoginAction(activity, true, userType, account, password, callback);
    }

    public void close(Activity activity) {
        activity.finish();
    }

    public void showFindPwdDialog(Activity activity) {
        GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FIND_PWD, null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GM99LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void showService(Activity activity) {
        // The URL is the service host joined directly to the path constant, so any separator must
        // already be in one of the two constants.
        GM99WebViewUtil.openWebView(activity, GM99URLConstant.SERVICE_HOST + GM99URLConstant.USER_SERVICE);
    }

    @Override
    public void showPrivacy(Activity activity) {
        GM99WebViewUtil.openWebView(activity, GM99URLConstant.SERVICE_HOST + GM99URLConstant.PRIVACY);
    }

    @Override
    public void doRegisterAction(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        GM99LoginManagerImpl.doRegisterAction(activity, account, pwd, callback);
    }
}
