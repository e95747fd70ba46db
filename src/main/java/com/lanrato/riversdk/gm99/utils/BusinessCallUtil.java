/*
 * Static helpers that send three signed POST requests to the game backend: reporting the chosen
 * server and role, asking whether third-party payment is open, and checking whether the account is
 * bound. Each helper collects GAMECODE, PRODUCTID and sometimes SECRETKEY from the SDK config map,
 * adds a timestamp, and computes an MD5 sign whose field order differs per request. It then wraps
 * the bundle in a RequestEntity and posts it through DoRequestUtil. A JSON "result" of 1 means
 * success; any other value calls onFailure with "msg". Transport errors call onError with code
 * 10001, and a null response triggers no callback at all.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import org.json.JSONObject;

public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";

    /**
     * 上报服务器编码和角色信息
     *
     * @param activity   上下文
     * @param serverCode 服务器编码
     * @param roleId     角色Id
     * @param roleName   角色Name
     * @param callback   回调
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, String serverCode, String roleId, String roleName, final ResultCallback<org.json.JSONObject> callback) {
        // The callback is invoked without a null check, so callers must always pass one.
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The sign is the MD5 of login account + game code + timestamp, in that order.
        String sign = loginAccount + gameCode + timestamp;
        sign = MD5Util.getMd5(sign);

        Bundle bundle = new Bundle();

        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginAccount);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        // The endpoint path comes from GM99URLConstant.ADDSERVER, appended to a fixed base.
        String url = "https://203.0.113.10:10155/" + GM99URLConstant.ADDSERVER;
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (response == null ? "null" : response.toString()));
                if (response != null) {
                    // optInt returns 0 when "result" is absent, so a response without it counts as
                    // a failure.
                    int ret = response.optInt("result");
                    String msg = response.optString("msg");

                    if (ret == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // The "data" object is passed on as is, and it may be null if the response
                        // lacks it.
                        callback.onSuccess(1, response.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + error);
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, netCallback);
    }

    /**
     * 获取第三方支付开关
     */
    public static void doGetThirdPaymentStatus(Activity activity, String serverId, String productId, String roleId, String roleName, String roleLevel, final ResultCallback<org.json.JSONObject> callback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId
                + " productId = " + productId + " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The device type and net type go into the sign only; they are not placed in the bundle.
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("productId", productId);

        String netType = SDKInformation.getInstance().getNetType();

        // The sign concatenates secret key, game id, server id, role level, device type, net type,
        // product id and timestamp, in that order, then takes the MD5.
        String sign = secretKey + gameId + serverId + roleLevel + devicePlate + netType + productId + timeStamp;
        sign = MD5Util.getMd5(sign);

        bundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        String url = "https://store.vendor.example/isMobileOpen2";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (response == null ? "null" : response.toString()));
                if (null != response) {
                    int ret = response.optInt("result");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    if (ret == 1) {
                        callback.onSuccess(1, data);
                        return;
                    }
                    // Any result other than 1 reaches this line and reports failure code 0 with
                    // the server's msg.
                    callback.onFailure(0, msg);
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + error);
                callback.onError(10001, error);
            }
        };

        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * 获取用户绑定状态
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static void getUserBindStatus(Activity activity, final ResultCallback<org.json.JSONObject> callback){
        LogHelper.i(TAG,"getUserBindStatus");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginName = UserInformation.getInstance().getLoginAccount();

        // The sign here puts the secret key last: MD5 of login name + game code + timestamp +
        // secret key.
        String sign = loginName + gameCode + timeStamp + secretKey;
        sign = MD5Util.getMd5(sign);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("loginName", loginName);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        String url = "https://203.0.113.10:10155/check_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + (response == null ? "null" : response.toString()));
                if (null != response) {
                    int ret = response.optInt("result");
                    String msg = response.optString("msg");

                    JSONObject data = response.optJSONObject("data");
                    // Reads data.RESULT.IS_BINDING, where an absent value counts as bound (1). For
                    // example, {"data":{"RESULT":{"IS_BINDING":0}}} gives onFailure(90001, msg),
                    // and a RESULT without IS_BINDING gives onSuccess(90000, RESULT).
                    if(null != data && null != data.optJSONObject("RESULT")){
                        JSONObject result = data.optJSONObject("RESULT");
                        // 1 表示已绑定 0表示未绑定
                        int bindStatus = result.optInt("IS_BINDING",1);
                        LogHelper.i(TAG,"upgradeAccount bindStatus:"+bindStatus);
                        if(bindStatus == 0){
                            callback.onFailure(90001, msg);
                        }else{
                            callback.onSuccess(90000, result);
                        }
                        return;
                    }
                    // Reached when "data" or "data.RESULT" is missing; "result" is not consulted
                    // on this path.
                    callback.onFailure(0, msg);
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getUserBindStatus error :" + error);
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }
}
