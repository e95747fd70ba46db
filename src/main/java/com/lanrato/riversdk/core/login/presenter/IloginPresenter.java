/*
 * Declares the actions a login screen delegates: opening the service and privacy terms, and
 * registering an account with a password, with the result map delivered through ResultCallback.
 */
package com.lanrato.riversdk.core.login.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;

import java.util.Map;

public interface IloginPresenter {

    /** 打开用户服务条款 */
    void showService(Activity activity);

    /** 打开隐私权条款 */
    void showPrivacy(Activity activity);

    /** 账号密码注册，成功后即为登录 */
    void doRegisterAction(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback);
}
