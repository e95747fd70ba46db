/*
 * Static entry points for GM99 login. Auto-login either replays the last saved login or opens the
 * login screen, and doLoginAction and doRegisterAction send the matching passport request. Every
 * request goes through request, which signs the parameters and, on success, updates
 * UserInformation and the cached profile. The caller then receives userId, sign, timeStamp,
 * userType, device, gameCode and channelId. Facebook login first gets an id and token from
 * FacebookWrapper, and logout also signs out of Facebook for that user type.
 */
package com.lanrato.riversdk.gm99.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * GM99登录管理：自动登录、账号/游客/Facebook登录、注册、登出
 */
public class GM99LoginManagerImpl {

    public static final String TAG = "GM99LoginManagerImpl";

    /**
     * 有保存的登录信息时按用户类型静默登录，否则打开登录界面
     */
    public static void doAutoLoginAction(Activity activity, boolean showLoading, ResultCallback<Map<String, String>> callback) {
        GM99LoginDao loginDao = GM99LoginDao.getInstance();
        UserType userType = loginDao.getUserType(activity);
        String account = loginDao.getLastLoginAccount(activity);
        String pwd = loginDao.getLastLoginPwd(activity);
        LogHelper.i(TAG, "doAutoLoginAction userType = " + userType);
        // Auto-login needs the auto-login flag and a saved user type. Normal accounts also need a
        // saved account and password, while guest and Facebook users need neither. For example,
        // NORMAL_TYPE with an empty password opens the login screen instead.
        if (loginDao.getAutoLoginFlag(activity) && userType != null
                && (userType != UserType.NORMAL_TYPE || (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)))) {
            doLoginAction(activity, showLoading, userType, account, pwd, callback);
        } else {
            presentLoginView(activity);
        }
    }

    public static void doLoginAction(final Activity activity, final boolean showLoading, final UserType userType,
                                     String account, String pwd, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "doLoginAction userType = " + userType);
        final Bundle bundle = new Bundle();
        // Only the normal type sends credentials. Guest and Facebook logins cache their profile
        // with an empty account and password.
        if (UserType.NORMAL_TYPE == userType) {
            bundle.putString("loginName", account);
            bundle.putString("password", pwd);
            request(activity, showLoading, GM99URLConstant.PASSPORT_HOST + GM99URLConstant.LOGIN, bundle, userType, account, pwd, callback);
        } else if (UserType.ANYNOMOUS_TYPE == userType) {
            request(activity, showLoading, GM99URLConstant.PASSPORT_HOST + GM99URLConstant.DIRECT_LOGIN, bundle, userType, "", "", callback);
        } else if (UserType.FACEBOOK_TYPE == userType) {
            FacebookWrapper.getInstance().facebookLogin(activity, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    bundle.putString("fbId", result.getString("fbId"));
                    bundle.putString("fbToken", result.getString("token"));
                    request(activity, showLoading, GM99URLConstant.PASSPORT_HOST + GM99URLConstant.FACEBOOK_LOGIN, bundle, userType, "", "", callback);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // Facebook failure codes such as FB_ERROR_NOT_LOGIN reach the caller
                    // unchanged. A cancel becomes code 0 with an empty message.
                    callback.onFailure(errorCode, errorMessage);
                }

                @Override
                public void onCancel() {
                    callback.onFailure(0, "");
                }
            });
        }
    }

    /**
     * 账号密码注册，成功即为该账号登录
     */
    public static void doRegisterAction(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("loginName", account);
        bundle.putString("password", pwd);
        // Registration always shows the loading state and caches the new account as a normal user.
        request(activity, true, GM99URLConstant.PASSPORT_HOST + GM99URLConstant.REGISTER, bundle, UserType.NORMAL_TYPE, account, pwd, callback);
    }

    private static void request(final Activity activity, boolean showLoading, String url, Bundle bundle, final UserType userType,
                                final String account, final String pwd, final ResultCallback<Map<String, String>> callback) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        final String gameId = config.getStringData("PRODUCTID");
        final String gameCode = config.getStringData("GAMECODE");
        final String device = SDKInformation.getInstance().getDeviceId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("device", device);
        bundle.putString("timeStamp", timeStamp);
        // The signed string joins gameId, gameCode, device, timeStamp and the SECRETKEY config
        // value with no separator. Unlike the float view requests, it uses the device id in place
        // of loginName.
        bundle.putString("sign", MD5Util.getMd5(gameId + gameCode + device + timeStamp + config.getStringData("SECRETKEY")));

        DoRequestUtil.getInstance().doPostRequest(activity, url, new RequestEntity(bundle), showLoading, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Anything other than result 1 with a data object is a failure with code 0 and the
                // server's msg. Network errors arrive instead through callbackError with code
                // 10001.
                if (result.optInt("result") != 1 || data == null) {
                    LogHelper.w(TAG, "login fail msg = " + result.optString("msg"));
                    callback.onFailure(0, result.optString("msg"));
                    return;
                }
                UserInformation userInformation = UserInformation.getInstance();
                // The login name comes from the server's answer, so guest and Facebook users get
                // one too. The cached profile, by contrast, keeps the account and password as they
                // were passed in.
                userInformation.setLoginAccount(data.optString("loginName"));
                userInformation.setCurUserType(userType);
                userInformation.setLoginStatus(true);
                GM99LoginDao.getInstance().updateUserProfileInMemory(activity, account, pwd, userType);

                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", data.optString("userId"));
                params.put("sign", data.optString("sign"));
                params.put("timeStamp", data.optString("timeStamp"));
                // userType is sent as its enum name. The sign and timeStamp returned here are the
                // server's, not the ones sent with the request.
                params.put("userType", userType.name());
                params.put("device", device);
                params.put("gameCode", gameCode);
                params.put("channelId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
                callback.onSuccess(1, params);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "login error :" + error);
                callback.onError(10001, error);
            }
        });
    }

    public static void presentLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // The login activity is told which login view to build by that view's class name.
        intent.putExtra(SDKLoginActivity.LOGIN_VIEW_PATH, GM99LoginView.class.getName());
        activity.startActivity(intent);
    }

    public static void showWelcomeToast(Activity activity) {
        WelcomeToast toast = new WelcomeToast(activity, "a1_sdk_dialog_welcome", "tvAccount");
        // The shown name is the login account with every "MVFN" replaced by "GUEST".
        toast.show(UserInformation.getInstance().getLoginAccount().replace("MVFN", "GUEST"));
    }

    /**
     * 登出：清除内存中的用户信息和自动登录标记
     */
    public static void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        if (UserType.FACEBOOK_TYPE == userType) {
            FacebookWrapper.getInstance().facebookLogout();
        }
        // Logout only clears local state and the auto-login flag, so the next doAutoLoginAction
        // opens the login screen. It always reports success with an empty map.
        UserInformation.getInstance().clearInfo(context);
        GM99LoginDao.getInstance().setAutoLoginFlag(context, false);
        callback.onSuccess(1, new HashMap<String, String>());
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are only forwarded to FacebookWrapper, which logs them.
        FacebookWrapper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
