/*
 * Adapts an account SDK, reached through PluginAgent.riverSDKApi, to the OnlySDKUser interface the
 * game calls for login, logout, account switching, user center and exit handling. Most SDK calls
 * are posted to the activity's UI thread, and their results come back through SDKCallback codes
 * where 1 means success. On success the class stores the SDK user ID, builds the session ID, sets
 * the login state and reports a UserActionResultCode to the listener from getActionListener().
 * Logout and account switching restore the placeholder user ID through releaseData(). Role data
 * from the game goes either to the SDK's server report or to an AppsFlyer event, and an exit
 * request is first offered to Lua script on the GL thread.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.dorrolin.fantasy.game.Cocos2dxLuaJavaBridge;
import com.dorrolin.fantasy.game.GameApp;

import java.util.HashMap;
import java.util.Map;

import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.protocol.OnlySDKUser;

public final class PluginUser extends OnlySDKUser {

    public PluginUser() {
        // Placeholder channel values until a login succeeds. _strCurUserID is then replaced by the
        // SDK userId, and a logout puts the placeholder back.
        super();
        // 在这个地方赋值一些跟渠道相关的信息
        this._strCurUserID 	= "gm99";
        this._strCurUserName = "gm99\u9422\u3126\u57db";
        // The channel name also serves as the Android log tag for loginSuccess() and the user
        // center callbacks.
        this._channelName = "gm99";
    }

    @Override
    public String getPluginVersion() {
        return "2.0.0";
    }

    @Override
    public void releaseData() {
        super.releaseData();
        // This runs after super.releaseData(), so the placeholder ID is the value left in place
        // whatever the parent resets.
        _strCurUserID = "gm99";
    }

    //登录接口
    @Override
    public void login(HashMap<String, String> info) {
        this._activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PluginAgent.riverSDKApi.sqSDKAutoLogin(_activity, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> msg) {
                        if (1 == code) {// 登录成功，否则，可在msg中进行相关错误提示
                            // loginSuccess() only logs the callback data; the state it reads is
                            // not changed until the assignments below.
                            loginSuccess(msg);
                            _strCurUserID = msg.get("userId");
                            // The session ID is the sign and the timestamp joined by '#'; for
                            // example, sign "ab12" with timeStamp "1700" gives "ab12#1700".
                            _strSessionID = msg.get("sign");
                            _strSessionID += "#";
                            _strSessionID += msg.get("timeStamp");
                            // The login state is set before the listener is notified, so a
                            // listener that checks it during kLoginSuccess already sees the user
                            // as logged in.
                            SetLoginState(true);
                            if( null != getActionListener() ){
                                getActionListener().onUserActionResult(
                                        UserActionResultCode.kLoginSuccess, "",
                                        null
                                );
                            }
                        } else {
                            // On failure or cancel a toast is shown and the listener gets
                            // kLoginFail with the SDK's message. The user fields keep their
                            // earlier values.
                            String errorString = msg.get("msg");
                            ToastUtil.toastByData(_activity, errorString);
                            if( null != getActionListener() ){
                                getActionListener().onUserActionResult(
                                        UserActionResultCode.kLoginFail, errorString,
                                        null
                                );
                            }
                        }
                    }
                });
            }

        });
    }

    /**
     * 登录成功
     *
     * @param msg
     *            返回码为1时，msg包含登录回调数据
     */
    private void loginSuccess(Map<String , String> msg) {
        // The raw "userType" string is turned into a UserType so that the log line shows the enum
        // value and not the text the SDK sent.
        UserType userType = UserType.toUserType(msg.get("userType"));
        String userId = msg.get("userId");
        String sign = msg.get("sign");
        String timeStamp = msg.get("timeStamp");
        String dev = msg.get("device");
        String gameCode = msg.get("gameCode");
        String channelId = msg.get("channelId");

        // Builds one multi-line entry of key:value pairs, each followed by four spaces and a
        // newline except the last, so the whole login result shows up as a single log call.
        StringBuilder sb=new StringBuilder();
        sb.append("userType:");
        sb.append(userType);
        sb.append("    \n");

        sb.append("userId:");
        sb.append(userId);
        sb.append("    \n");

        // 签名属于登录凭证，不写入日志
        sb.append("sign:");
        sb.append(sign == null ? "null" : "***");
        sb.append("    \n");

        sb.append("timeStamp:");
        sb.append(timeStamp);
        sb.append("    \n");

        sb.append("dev:");
        sb.append(dev);
        sb.append("    \n");

        sb.append("gameCode:");
        sb.append(gameCode);
        sb.append("    \n");

        sb.append("channelId:");
        sb.append(channelId);

        Log.d(this._channelName, sb.toString());
    }

    @Override
    public void logout(HashMap<String, String> info) {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful logout clears the login state and the session, puts back the
                // placeholder user ID and tells the listener.
                PluginAgent.riverSDKApi.sqSDKLogout(_activity, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> msg) {
                        // With any other code, neither local state nor the listener changes.
                        if (1 == code) {
                            releaseData();
                            if( null != getActionListener() ){
                                getActionListener().onUserActionResult(
                                        UserActionResultCode.kLogoutSuccess, "",
                                        null
                                );
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK login page and uses the same success handling as login(). A failure or cancel
     * here gives no toast and no kLoginFail to the listener.
     */
    private void startSDKLoginView() {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginAgent.riverSDKApi.sqSDKPresentLoginView(_activity, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> msg) {
                        if (1 == code) {// 登录成功
                            loginSuccess(msg);
                            _strCurUserID = msg.get("userId");
                            _strSessionID = msg.get("sign");
                            _strSessionID += "#";
                            _strSessionID += msg.get("timeStamp");
                            SetLoginState(true);
                            if( null != getActionListener() ){
                                getActionListener().onUserActionResult(
                                        UserActionResultCode.kLoginSuccess, "",
                                        null
                                );
                            }
                        }
                    }
                });
            }
        });
    }

    //切换账号接口
    @Override
    public void switchAccount(HashMap<String, String> info) {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the SDK reports no current login, the login view opens at once with no logout
                // step.
                if (PluginAgent.riverSDKApi.sqSDKhasLogin()) {
                    // The login view opens only after the SDK reports a successful logout (code
                    // 1), which also clears the local login state as logout() does. On any other
                    // code nothing is shown and the old session stays.
                    PluginAgent.riverSDKApi.sqSDKLogout(_activity, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> msg) {
                            // 注销成功后再打开登录界面
                            if (code == 1) {
                                releaseData();
                                startSDKLoginView();
                            }
                        }
                    });
                } else {
                    startSDKLoginView();
                }
            }
        });
    }
    //显示暂停界面接口
    @Override
    public void showPauseScreen(HashMap<String, String> info) {
    }
    //显示退出界面接口
    @Override
    public void showExitScreen(HashMap<String, String> info) {
        // All three checks must pass: the JNI bridge must be ready, the GL view must exist and an
        // activity must be attached. If any fails, the request is dropped without showing
        // anything.
        if (GameApp.s_GameJniInited && GameApp.mView != null && this._activity != null) {
            // The Lua call has to run on the GL thread that owns the Lua state, which is why it
            // goes through queueEvent and not the UI thread.
            GameApp.mView.queueEvent(new Runnable(){
                @Override
                public void run() {
                    // A return value of 1 means the script handled the back press itself. Any
                    // other value falls back to the native exit window, which is posted back to
                    // the UI thread because it is Android UI.
                    if(Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "HandlePressGoback", ""
                            ) != 1) {
                        _activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                GameApp.getApp().ShowOriginalExitWnd();
                            }
                        });
                    }
                }
            });
        }
    }

    //提交游戏内数据接口
    @Override
    public void submitExtendDataToSDK(HashMap<String, String> info) {
        // A null info map means nothing is reported. An unknown or missing gameFlowType passes
        // through both branches and does nothing.
        if( info != null ){
            String gameFlowType = "";
            if (info != null) {
                gameFlowType = info.get("gameFlowType");
            }

            String str_roleID = info.get("roleID");
            String str_roleName = info.get("roleName");

            if ("loginGame".equals(gameFlowType)) {
                String str_zoneID = info.get("zoneID");
                // On entering a game server, the zone ID and the role's ID and name are passed to
                // the SDK, which reports them.
                PluginAgent.riverSDKApi.sqSDKReportServerCode(_activity, str_zoneID, str_roleID, str_roleName); // 上报区服与角色信息
            } else if ("upgradeLevel".equals(gameFlowType)) {
                // 角色等级
                String roleLevel = "";
                // A missing or empty roleLevel is sent as "", so the event is still tracked with
                // an empty level.
                if(info.get("roleLevel") != null && !"".equals(info.get("roleLevel"))) {
                    roleLevel = info.get("roleLevel");
                }

                // For roleLevel "15", the event map is {af_level: "15"}, sent as
                // af_level_achieved.
                Map<String,Object> eventValue=new HashMap<String,Object>();
                eventValue.put("af_level", roleLevel);
                AppsFlyerLib.getInstance().trackEvent(_activity, "af_level_achieved", eventValue);
            }
        }
    }
    //打开平台浮标接口
    @Override
    public void openSDKFloatWnd(HashMap<String, String> info) {
        // Only the _isOpenedFloatWnd flag is set, and only once; later calls see it as already
        // open and do nothing.
        if( !this._isOpenedFloatWnd ){
            this._isOpenedFloatWnd = true;

        }
    }

    @Override
    public void enterPlatformCenter(HashMap<String, String> info) {
        this._activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // ShowViewCallback reports only show and dismiss of the user center, so nothing
                // here changes login state.
                PluginAgent.riverSDKApi.sqSDKPresentUserCenterView(_activity, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        // 用户中心显示
                        Log.d(_channelName, "UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        // 用户中心隐藏
                        Log.d(_channelName, "UserCenter onViewDismiss");
                    }
                });

            }

        });
    }

    @Override
    public void enterPlatformForum(HashMap<String, String> info) {
        // Forum requests open the SDK's online chat view, and this call is made on the calling
        // thread without runOnUiThread.
        PluginAgent.riverSDKApi.sqSDKPresentOnlineChatView(this._activity);
    }

    @Override
    public void enterPlatformFeedback(HashMap<String, String> info) {
    }

    @Override
    public void enterService(HashMap<String, String> info) {
    }

    @Override
    public void doAntiAddictionQuery(HashMap<String, String> info) {
    }

    @Override
    public void doRealNameRegister(HashMap<String, String> info) {
    }

    @Override
    public void doGuestRegister(HashMap<String, String> info) {
    }

    @Override
    public boolean isSupportFunction(UserFunctionType type) {
        // Login, exit screen, platform center, forum and feedback are reported as supported; every
        // other UserFunctionType returns false.
        boolean bSupport = false;

        switch (type) {
            case kUserFuncTypeLogIn:	// 是否支持登录
            case kUserFuncTypeShowExitScreen:	// 是否显示退出界面
            case kUserFuncTypeEnterPlatformCenter:	// 是否有平台中心
            case kUserFuncTypeEnterForum:	// 是否有论坛
            case kUserFuncTypeFeedback:	// 是否有建议反馈
                bSupport = true;
                break;

            default:
                bSupport = false;
                break;
        }

        return bSupport;
    }

}
