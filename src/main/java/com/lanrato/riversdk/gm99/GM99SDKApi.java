/*
 * Implements the GM99 form of the SDK's base API, the set of entry points a game calls for init,
 * logins, role reporting, purchases, logout, Facebook features and web pages. Each method hands
 * the work to a manager or utility singleton and passes the outcome back to the game's
 * SDKCallback, often through the base class's errorCallback. Shared state lives in singletons:
 * SDKInformation and UserInformation hold config and login status, SDKCallbackInstance keeps
 * callbacks by type, FloatViewManager and GM99LoginDao hold float view state. Login success shows
 * the float view, logout tears it down, and the Activity lifecycle hooks keep it in step.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManagerImpl;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GM99SDKApi extends RiverSDKBaseApiImpl {
    /**
     * Log tag used by every log line in this class.
     */
    public static final String TAG = "GM99SDKApi";

    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        // Init runs in a fixed order: config and user info load first, then locale, ads and
        // Facebook set-up, the update check, the base init, and last the float view and resupply
        // managers.
        LogHelper.i(TAG, "sqSDKInit");
        // 初始化SDK的信息
        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        // 初始化用户的信息
        UserInformation.getInstance().init(activity);
        // Clears the user info through the application context right after loading it, before any
        // login in this run.
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        // 初始化语言
        initSDKLocale(activity);

        //初始化广告SDK
        initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap());

        // Facebook set-up happens during init, before the share, friend and social center methods
        // below use FacebookShare or FacebookWrapper.
        FacebookWrapper.getInstance().initFacebookSDK(activity);

        // 检查版本更新
        String url = "https://203.0.113.10:10155/check_version";
        // The three update dialog texts are looked up by resource name, so renaming those string
        // resources breaks the update prompt.
        String message = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_update_dialog_text"));
        String messageContent = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_update_message"));
        String buttonText = activity.getString(ResourceUtils.getStringId(activity,"a1_sdk_update_btn_text"));
        // Hands the version-check endpoint and the dialog texts to UpdatePlugin; init carries on
        // without waiting for any result here.
        UpdatePlugin.update(activity,url,message,messageContent,buttonText);
        // The base class init gets a fixed label, the manifest metadata bundle and the game's
        // callback, so the init result reaches the game from there.
        handleInit(activity, "RiverSDK_GM99",
                SDKInformation.getInstance().getMetaDataBundle(), callback);
        // The float view manager is set up here but only shown by the login success paths below.
        FloatViewManager.getInstance().init(activity);
        // Resupply is set up at init so that sqSDKReportServerCode can later show its in-game
        // dialog.
        ResupplyManager.getInstance().init(activity);
    }

    /**
     * 初始化广告sdk
     */
    private void initAdSdk(Activity activity , DataMap sdkConfigMap){
        // Ad install endpoint, sent to the ad plugin inside the bundle.
        String url = "https://203.0.113.10:10155/installInfo";
        // The timestamp is taken once and used both in the sign and in the bundle, so the two
        // always match.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // All three values come from the config map that sqSDKInit loaded just before this call.
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // The sign input is gameId, gameCode, timestamp and secret key joined in that order with
        // no separator; for gameId "12", gameCode "ab" and timestamp "1700" it starts "12ab1700"
        // and then the key. Changing the order or the fields changes the sign.
        String md5 = gameId + gameCode +timeStamp+ secretKey;
        String sign = MD5Util.getMd5(md5);
        // The bundle carries the plain fields plus the sign but not the secret key; the whole
        // config map is still passed alongside it.
        Bundle bundle = new Bundle();
        bundle.putString("gameId",gameId);
        bundle.putString("timeStamp",timeStamp);
        bundle.putString("gameCode",gameCode);
        bundle.putString("sign",sign);
        bundle.putString("url",url);
        ADPlugin.getInstance().initAdSdk(activity,sdkConfigMap,bundle);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {

        LogHelper.i(TAG, "sqSDKAutoLogin");
        // The game's callback is stored under LOGIN before the request starts, so other parts that
        // look up the LOGIN callback reach the same caller.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        GM99LoginManagerImpl.doAutoLoginAction(activity, true, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int code, Map<String, String> result) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                GM99LoginManagerImpl.showWelcomeToast(activity);
                // Shows the float view, then fetches its function list; the game's callback runs
                // only after both calls.
                FloatViewManager.getInstance().show();
                FloatViewManager.getInstance().getFunctionList(activity);
                callback.onResult(code, result);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + code + " errorMsg=" + msg);
                // Network errors and server-side failures both end in errorCallback with the code
                // and message unchanged.
                errorCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + code + " errorMsg=" + msg);
                errorCallback(code, msg, callback);
            }
        });

    }

    @Override
    public void sqSDKGuestLogin(final Activity activity, final SDKCallback callback) {

        LogHelper.i(TAG, "sqSDKGuestLogin");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        // Guest and Facebook logins differ only in the UserType passed to the shared login helper.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        // Only opens the login screen; the result comes later through the LOGIN callback stored
        // just above.
        GM99LoginManagerImpl.presentLoginView(activity);
    }

    /**
     * Shared by guest and Facebook login; passes two empty strings to doLoginAction along with the
     * type and routes every outcome to the given callback.
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        GM99LoginManagerImpl.doLoginAction(activity, true, type, "", "", new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int code, Map<String, String> result) {
                LogHelper.i(TAG, "login success! type = " + type.name());
                GM99LoginManagerImpl.showWelcomeToast(activity);

                // Here the game is told of success before the float view is shown, unlike auto
                // login, which shows it first.
                callback.onResult(code, result);
                FloatViewManager.getInstance().show();
                FloatViewManager.getInstance().getFunctionList(activity);
                // When the login was started from the SDK's own login screen, that screen is
                // closed after success; an ordinary game activity stays open.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "login net error! type = " + type.name() + " errorMsg=" + msg);
                // Both error routes log the login type so the two login kinds can be told apart in
                // logs.
                errorCallback(code, msg, callback);

            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "login fail! type = " + type.name() + "statusCode = " + code + " errorMsg=" + msg);
                errorCallback(code, msg, callback);

            }
        });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverCode, final String roleId, String roleName) {

        LogHelper.i(TAG, "sqSDKReportServerCode serverCode=" + serverCode + " roleId=" + roleId
                + " roleName=" + roleName);
        // The role is saved locally before the server report, with an empty last field, so the
        // saved copy does not depend on the network call.
        GM99LoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, "");
        // The server report is fire-and-forget: all three outcomes only log, and the game gets no
        // result.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, serverCode, roleId, roleName, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int code, JSONObject result) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + code + "errorMsg = " + msg);
            }

        });

        // The float view keeps the current role, so its later actions use the role reported most
        // recently.
        RoleData roleData = new RoleData(serverCode, roleId, roleName);
        FloatViewManager.getInstance().setRoleData(roleData);

        // The resupply dialog is checked on every role report, not only the first.
        ResupplyManager.getInstance().showReInGameResupplyDialog(activity);

    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");
        // Login-gated: without a login only a toast is shown and no callback is stored.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
        } else {
            // The WEBVIEW callback is stored only on the logged-in path, just before the account
            // page opens.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            GM99WebViewUtil.openWebView(activity,WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {

        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
        } else {
            // The chat page gets a session URL and opens in an external browser, not the in-app
            // web view used for the user center.
            final String sessionURL = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null);
            GM99WebViewUtil.openBrowser(activity, sessionURL);
        }
    }

    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {

        LogHelper.i(TAG, "sqSDKPresentFAQView");
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
        } else {
            // FAQ uses the same session-URL and browser path as chat, only with the FAQ web type.
            final String sessionURL = GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.FAQ, null);
            GM99WebViewUtil.openBrowser(activity, sessionURL);
        }
    }


    @Override
    public void sqSDKInAppPurchase(final Activity activity, String roleId, String roleName,
                                   String roleLevel, String serverId, String productId,
                                   String cpOrderId, String remark,
                                   SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleId + " roleName=" + roleName + " roleLevel="
                + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId="
                + cpOrderId + " remark=" + remark);
        // 防点击抖动
        if(CommonUtils.isFastClick()){
            // A tap caught by the fast-click check returns here without calling the callback, so
            // the game gets no result for it.
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // The callback is stored under PURCHASE and also passed straight to the purchase manager.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        // Every purchase argument goes into PurchaseInfo in the order received, with no checks
        // here.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        GM99PurchaseManagerImpl.purchase(activity, purchaseInfo, callback);
    }

    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        // The current user type is read before the logout request and handed to the manager with
        // it.
        final UserType userType = UserInformation.getInstance().getCurUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);

        GM99LoginManagerImpl.logout(context, userType, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int code, Map<String, String> result) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                // After a successful logout the float view is destroyed and its stored function
                // info and web URL are cleared, so sqSDKOpenWebFloatView does nothing until a
                // later login stores a new URL.
                FloatViewManager.getInstance().destroy();
                GM99LoginDao.getInstance().setFloatViewFunInfo(context, null);
                GM99LoginDao.getInstance().setWebFloatViewUrl(context, "");
                callback.onResult(code, result);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + msg);
                // On logout failure the float view and stored data are left as they were.
                errorCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + msg);
                errorCallback(code, msg, callback);
            }

        });

    }

    /**
     * The Facebook social app's host and key, for the share (here and from a web page) and the social center
     */
    public static Bundle facebookSocialParams() {
        // Builds a new bundle on each call with the social app host and key entries; the share and
        // the social center both use it.
        Bundle bundle = new Bundle();
        bundle.putString("FBSOCIAL_APP_HOST", "https://fbapps.example/");
        bundle.putString("SECRETKEY", "YOUR_FBSOCIAL_SECRET_KEY");
        return bundle;
    }

    @Override
    public void sqSDKFacebookShare(final Activity activity,String id,String serverId, final String roleId, String roleName,String filePath,final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id="+id+" serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName+" path="+filePath);
        // The SHARE callback is stored, but the result is also delivered straight through the
        // local ShareCallback.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        //share参数
        FacebookShare.getInstance().init(facebookSocialParams());
        FacebookShare.getInstance().facebookShareWithImage(activity, id, serverId, roleId, roleName, filePath, new FacebookShare.ShareCallback() {
            @Override
            public void onFinished(int code, String msg) {
                // The share result map holds only "msg"; the code is passed through unchanged.
                Map<String,String> result = new HashMap<String, String>();
                result.put("msg",msg);
                callback.onResult(code,result);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKPresentFacebookSocialCenter serverId=" + serverId +" roleId="+roleId+" roleName="+roleName);
        if (!UserInformation.getInstance().getLoginStatus()) {
            // Same login gate as the other views: a toast and no activity start when no user is
            // logged in.
            ToastUtil.toastByResName(activity, "a1_toast_login_info");}else {
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("serverId", serverId);
            paramsBundle.putString("roleId", roleId);
            paramsBundle.putString("roleName", roleName);
            // The Facebook app id comes from the config map loaded in sqSDKInit.
            paramsBundle.putString("appId", SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));
            //Share参数
            Intent intent = new Intent(activity,FacebookSocialActivity.class);
            // Role data and request params travel as two separate bundle extras; the keys
            // PARAMS_BUNDLE and REQUEST_BUNDLE are what link the two sides.
            intent.putExtra("PARAMS_BUNDLE",paramsBundle);
            intent.putExtra("REQUEST_BUNDLE",facebookSocialParams());
            activity.startActivity(intent);
        }
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, String serverId, final String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKOpenWebFloatView serverId=" + serverId +" roleId="+roleId+" roleName="+roleName);
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity,"a1_toast_login_info");
        } else {
            // This URL is stored by the login data store and cleared to an empty string on logout.
            final String url = GM99LoginDao.getInstance().getWebFloatViewUrl(activity);
            LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + url);

            // With an empty URL nothing opens and no message is shown.
            if (StringVerifyUtil.isNotEmpty(url)) {
                FloatViewPresenter present = new FloatViewPresenter();
                // A click statistic is sent before the page opens, so it is recorded even if the
                // page fails to load.
                present.statisticClick(activity, "1","显示浮层","open_window");
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("roleId", roleId);
                bundle.putString("serverId", serverId);
                bundle.putString("roleName", roleName);
                // The float view URL and role details go to the web view in one bundle under fixed
                // keys.
                GM99WebViewUtil.openWebView(activity,WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
            }
        }
    }

    @Override
    public void sqSDKInviteFromSocialAPP(Activity activity, String title, String message, String shareUrl, SocialType socialType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFromSocialAPP shareUrl" + shareUrl + " socialType=" + socialType);
        // The manager takes socialType before shareUrl, the reverse of this method's own parameter
        // order.
        SocialShareManager.getInstance().shareToSocialApp(activity,title,message,socialType,shareUrl,callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback) {
        // This request stores no callback in SDKCallbackInstance; the result goes only through the
        // given callback.
        FacebookWrapper.getInstance().facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>(){
            @Override
            public void onSuccess(Bundle[] result) {
                // Each returned bundle becomes one Friend, and the list is sent as a JSON array
                // string under "fb_friends_info"; two bundles give a two-element array.
                if (result != null && result.length > 0) {
                    List<Friend> friendList = new ArrayList<>();
                    Bundle data;
                    for (int i = 0; i < result.length; i++) {
                        data = result[i];
                        Friend friend = new Friend();
                        friend.setToken(data.getString("inviteToken"));
                        friend.setName(data.getString("name"));
                        friend.setPicture(data.getString("picture"));
                        friend.setFbId(data.getString("fbid"));
                        friendList.add(friend);
                    }
                    String friendsInfo = new Gson().toJson(friendList);
                    Map<String, String> sucessParams = new HashMap<>();
                    sucessParams.put("fb_friends_info", friendsInfo);
                    String msg = activity.getString(ResourceUtils.getStringId
                            (activity, "a1_sdk_get_fb_friendinfo_success"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                } else {
                    Map<String, String> sucessParams = new HashMap<>();
                    String msg = activity.getString
                            (ResourceUtils.getStringId(activity, "a1_sdk_fb_friendinfo_empty"));
                    sucessParams.put("msg", msg);
                    callback.onResult(1, sucessParams);
                }
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Facebook errors go through the same errorCallback as the login and logout
                // failures.
                errorCallback(errorCode,errorMessage,callback);
            }
            // On cancel the game's callback is not called.
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, final SDKCallback callback) {
        // Deep link data is passed through as is: success keeps the manager's code and map, and
        // both failure routes go to errorCallback.
        SocialShareManager.getInstance().getDeepLinkData(activity, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                callback.onResult(code,result);
            }
            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }
            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
        // Nothing runs here beyond the base class.
        super.onStart(activity);

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Each hook runs the base class first, then the float view step.
        FloatViewManager.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Pausing calls the float view's onStop, the same call used when the activity stops.
        FloatViewManager.getInstance().onStop();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        FloatViewManager.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Destroying the activity also destroys the float view, as logout does.
        FloatViewManager.getInstance().destroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Activity results go to the login manager after the base class has seen them.
        GM99LoginManagerImpl.onActivityResult(activity, requestCode, resultCode, data);
    }


}
