/*
 * Runs a game purchase. purchase checks the login, asks the server whether third-party payment is
 * open, and then either shows a payment-choice dialog or launches PurchaseActivity with
 * GM99PurchaseView for Google Play billing. getSDKOrderId and purchaseFinished are the two
 * store-server requests of the Google Play path: the first creates an order before billing, and
 * the second reports a completed purchase. Every method is static and no state is kept between
 * calls. Results travel only through callbacks: a server result of 1 goes to onSuccess, any other
 * result to onFailure, and network errors to onError.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.activity.PurchaseActivity;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.gm99.utils.BusinessCallUtil;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * GM99支付管理：支付方式选择、Google Play下单与发货
 */
public class GM99PurchaseManagerImpl {
    public static final String TAG = "GM99PurchaseManagerImpl";

    /**
     * Base of both store requests; the path constants are appended to it directly.
     */
    private static final String STORE_HOST = "https://store.vendor.example/";

    /**
     * 第三方支付开启时让玩家选择支付方式，否则直接Google Play支付
     */
    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // Without a login nothing is requested and the caller's callback is never called; the
        // player only sees a toast.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(),
                purchaseInfo.getRoleId(), purchaseInfo.getRoleName(), purchaseInfo.getRoleLevel(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // Only status 1 opens the choice dialog. A null body, any other status, a server
                // failure or a network error all fall back to Google Play, so a failed status
                // check does not block the purchase.
                if (data != null && data.optInt("status") == 1) {
                    showPaymentDialog(activity, purchaseInfo, callback);
                } else {
                    googlePlayPurchase(activity, purchaseInfo);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus onFailure msg = " + msg);
                googlePlayPurchase(activity, purchaseInfo);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus onError msg = " + msg);
                googlePlayPurchase(activity, purchaseInfo);
            }
        });
    }

    /**
     * The SDK callback is used only on cancel, with code 0 and a localized "msg". The Google Play
     * and third-party branches do not call it here.
     */
    private static void showPaymentDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        new GM99ThirdPaymentDialog(activity, new OnPurchaseAction() {
            @Override
            public void onCancel() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("msg", activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_purchase_cancel")));
                callback.onResult(0, result);
            }

            @Override
            public void onGooglePlayPayment() {
                googlePlayPurchase(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                // Third-party payment opens the recharge web page without any of the purchase
                // info.
                GM99WebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, null);
            }
        }).show();
    }

    private static void googlePlayPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // Google Play billing runs in the shared PurchaseActivity. PURCHASE_VIEW_PATH names the
        // view class it should build, and the API key from SDK config and the PurchaseInfo travel
        // as extras, so PurchaseInfo must be Parcelable or Serializable.
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.PURCHASE_VIEW_PATH, GM99PurchaseView.class.getName());
        intent.putExtra("GOOGLE_API_KEY", SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"));
        intent.putExtra("PURCHASEINFO", purchaseInfo);
        activity.startActivity(intent);
    }

    /**
     * 向SDK服务器下单，onSuccess返回orderId（作为Google Play订单的developerPayload）
     */
    public static void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        String gameId = config.getStringData("PRODUCTID");
        String loginName = UserInformation.getInstance().getLoginAccount();
        // One timestamp serves both the signature and the request field, so the two always agree.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // MD5 of secret key, gameId, login name, server id, SKU and timestamp, concatenated in
        // that order with no separators. For example, key K, gameId "7", login "u1", server "12",
        // SKU "gem1" and time "1000" hash the string "K7u112gem11000".
        String sign = MD5Util.getMd5(config.getStringData("SECRETKEY") + gameId + loginName + purchaseInfo.getServerId()
                + skuDetails.getSku() + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", config.getStringData("GAMECODE"));
        bundle.putString("loginName", loginName);
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        // productId comes from SkuDetails rather than from purchaseInfo, and it is the same SKU
        // that went into the signature.
        bundle.putString("productId", skuDetails.getSku());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        DoRequestUtil.getInstance().doPostRequest(activity, STORE_HOST + GM99URLConstant.PURCHASE_GOOGLEPLAY, new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Success needs result 1 and a data object. onSuccess then gets code 1 and data's
                // orderId, which is an empty string if that key is absent.
                if (result.optInt("result") == 1 && data != null) {
                    callback.onSuccess(1, data.optString("orderId"));
                } else {
                    LogHelper.w(TAG, "getSDKOrderId fail msg = " + result.optString("msg"));
                    callback.onFailure(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getSDKOrderId error :" + error);
                // Network errors are reported with code 10001 and the raw error text.
                callback.onError(10001, error);
            }
        });
    }

    /**
     * 通知SDK服务器发货，onSuccess返回productId
     */
    public static void purchaseFinished(Activity activity, final Purchase purchase, RequestEntity requestEntity, final ResultCallback<String> callback) {
        // The request body is built by the caller and sent as is; this method adds no signature or
        // fields.
        DoRequestUtil.getInstance().doPostRequest(activity, STORE_HOST + GM99URLConstant.SEND_GOODS, requestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result.optInt("result") == 1) {
                    // On success the SKU comes from the local Purchase, not from the server's
                    // reply.
                    callback.onSuccess(1, purchase.getSku());
                } else {
                    LogHelper.w(TAG, "purchaseFinished fail msg = " + result.optString("msg"));
                    callback.onFailure(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "purchaseFinished error :" + error);
                callback.onError(10001, error);
            }
        });
    }
}
