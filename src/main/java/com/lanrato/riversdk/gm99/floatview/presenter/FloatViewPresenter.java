/*
 * Server calls and click handling for the float view. getFunsList fetches and caches the function
 * list, statisticClick posts events, and onClick routes a menu item to a dialog, a web view or the
 * browser according to its type. Both requests are built by buildRequest, which adds the game,
 * account and role fields and a timestamped MD5 sign. Red-point state lives in the cached
 * FunctionInfo, which onClick changes and saves back through GM99LoginDao.
 */
package com.lanrato.riversdk.gm99.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.view.TipsDialog;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONObject;

/**
 * Server calls and menu actions of the float view.
 */
public class FloatViewPresenter {

    public static final String TAG = "FloatViewPresenter";

    /**
     * Fetches the function list and caches it with the web float view URL. DoRequestUtil answers
     * on the main thread.
     */
    public void getFunsList(final Context context, final ResultCallback<FunctionInfo> callback) {
        String url = GM99URLConstant.MABPASSPORT_SDK_HOST + GM99URLConstant.RIVER_SDK_EXECUTE;
        DoRequestUtil.getInstance().doPostRequest(context, url, buildRequest(new Bundle()), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunsList result = " + result);
                // A response counts as success only with result 1 and a data object. Anything
                // else, including a null response, goes to onFailure with code 0 and the server's
                // msg, or an empty message when there is no response.
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (data == null || result.optInt("result") != 1) {
                    callback.onFailure(0, result == null ? "" : result.optString("msg"));
                    return;
                }
                // Gson maps the data keys directly onto FunctionInfo's field names, so those names
                // must match the server's JSON keys.
                FunctionInfo info = new Gson().fromJson(data.toString(), FunctionInfo.class);
                // The list and the web float view URL are stored before the callback runs, so the
                // callback can already read them from GM99LoginDao.
                GM99LoginDao.getInstance().setFloatViewFunInfo(context, info);
                GM99LoginDao.getInstance().setWebFloatViewUrl(context, data.optString("web_float_view_url"));
                // Code 1 for success and 10001 for network errors match the codes
                // GM99LoginManagerImpl gives its login callbacks.
                callback.onSuccess(1, info);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        });
    }

    /**
     * Reports a float view event; the answer is only logged.
     */
    public void statisticClick(Context context, String type, String name, String event) {
        // The three event fields go into the same Bundle that buildRequest then fills with the
        // common fields and the sign.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("name", name);
        bundle.putString("event", event);
        String url = GM99URLConstant.EVENTS_API_HOST + GM99URLConstant.FLOAT_VIEW_EVENTS;
        DoRequestUtil.getInstance().doPostRequest(context, url, buildRequest(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "statisticClick result = " + result);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "statisticClick error = " + error);
            }
        });
    }

    /**
     * The logo shows the red point while any menu item has one.
     */
    public boolean getLogoRedPointState(FunctionInfo functionInfo) {
        // A null FunctionInfo or a null list means no red point. For example, items with
        // HAS_RED_POINT values "0", null and "1" give true because of the third item.
        if (functionInfo != null && functionInfo.getFunction_lists() != null) {
            for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
                if ("1".equals(info.getHAS_RED_POINT())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the item's page, or asks before hiding the float view. Returns true when the click
     * cleared the item's red point.
     */
    public boolean onClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {
        LogHelper.i(TAG, "onClick " + menuFunctionInfo);
        // Each role field falls back to an empty string when no role data is set, so a page can
        // still open before a role is known.
        RoleData roleData = FloatViewManager.getInstance().getRoleData();
        Bundle bundle = new Bundle();
        bundle.putString("url", menuFunctionInfo.getFUNCTION_URL());
        bundle.putString("roleId", roleData == null ? "" : roleData.getRoleId());
        bundle.putString("serverId", roleData == null ? "" : roleData.getServerCode());
        bundle.putString("roleName", roleData == null ? "" : roleData.getRoleName());
        // FUNCTION_TYPE picks the target. The hide button asks for confirmation first, account and
        // announcement open their own web page types, and chat opens the system browser. Any other
        // type opens FUNCTION_URL as a FLOATVIEW_MENU page.
        switch (menuFunctionInfo.getFUNCTION_TYPE()) {
            case GM99URLConstant.CONFIRM_HIDE_SDK_BUTTON:
                new TipsDialog(activity, new OnBtnClickListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming hides the float view and sets the close-until-next-open flag.
                        // Cancelling leaves everything unchanged.
                        FloatViewManager.getInstance().hide();
                        FloatViewManager.getInstance().setCloseUntilNextOpen(true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
            case GM99URLConstant.USER_CENTER_BUTTON:
                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.ACCOUNT, bundle);
                break;
            case GM99URLConstant.SERVICE_CHAT_BUTTON:
                // The chat page goes to the external browser with a session-wrapped URL and does
                // not use the role Bundle.
                GM99WebViewUtil.openBrowser(activity, GM99WebViewUtil.wrapperSessionRequestURL(activity, WebViewUtil.WebType.AUTOCHAT, null));
                break;
            case GM99URLConstant.AC_BUTTON:
                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.ANNOUNCEMENT, bundle);
                break;
            default:
                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
                break;
        }
        // The red point is cleared after any item is clicked, whatever its type. The whole
        // FunctionInfo is then saved so the change persists, and true tells the caller that the
        // red-point state changed.
        if ("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {
            menuFunctionInfo.setHAS_RED_POINT("0");
            GM99LoginDao.getInstance().setFloatViewFunInfo(activity, functionInfo);
            return true;
        }
        return false;
    }

    /**
     * Adds the common fields and the sign md5(gameId + gameCode + loginName + timeStamp + key).
     */
    private RequestEntity buildRequest(Bundle bundle) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        RoleData roleData = FloatViewManager.getInstance().getRoleData();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        String loginName = UserInformation.getInstance().getLoginAccount();
        // A fresh timestamp for each request gives a different sign even when all other fields are
        // the same.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("loginName", loginName);
        bundle.putString("serverId", roleData == null ? "" : roleData.getServerCode());
        bundle.putString("roleId", roleData == null ? "" : roleData.getRoleId());
        bundle.putString("timeStamp", timeStamp);
        // The signed string joins gameId, gameCode, loginName, timeStamp and the SECRETKEY config
        // value with no separator. serverId and roleId are sent but are not part of the sign.
        bundle.putString("sign", MD5Util.getMd5(gameId + gameCode + loginName + timeStamp + config.getStringData("SECRETKEY")));
        return new RequestEntity(bundle);
    }
}
