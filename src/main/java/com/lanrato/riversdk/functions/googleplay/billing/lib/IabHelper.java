/*
 * Wraps InAppBillingService for Google Play purchases. startSetup checks whether billing is
 * supported, and querySkuDetails and queryPurchases turn the service's JSON into SkuDetails and
 * Purchase objects. launchPurchaseFlow reports through a listener, and consume acts on a
 * purchase's token. Only the application context is kept.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play 结算服务的对接：连接、商品查询、购买、未消耗订单查询与消耗
 */
public class IabHelper {
    public static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    // 助手自身的结果码（避免与结算服务的1=用户取消混淆，游戏回调中1表示成功）
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private Context mContext;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int response, Purchase purchase);
    }

    public IabHelper(Context context) {
        // Keeping the application context means a passed-in activity is not retained. The context
        // is used later only for its package name.
        mContext = context.getApplicationContext();
    }

    /**
     * 连接结算服务
     * @return 结算服务的结果码
     */
    public int startSetup() {
        int response = InAppBillingService.isBillingSupported();
        LogHelper.i(TAG, "startSetup response = " + response);
        return response;
    }

    /**
     * @return 商品信息，查询不到时为null
     */
    public SkuDetails querySkuDetails(String sku) {
        try {
            // The service is asked about a single sku, but its answer is still scanned for a
            // matching productId. A JSONException on any entry ends the scan and the method
            // returns null.
            for (String json : InAppBillingService.getSkuDetails(new ArrayList<>(Collections.singletonList(sku)))) {
                SkuDetails details = new SkuDetails(json);
                if (sku.equals(details.getSku())) {
                    return details;
                }
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "querySkuDetails error:" + e.toString());
        }
        return null;
    }

    /**
     * 已付款未消耗的订单
     */
    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        // Each item pairs purchase JSON with its signature. An entry whose JSON fails to parse is
        // logged and skipped, so the list can be shorter than the service's answer.
        for (String[] item : InAppBillingService.getPurchases()) {
            try {
                purchases.add(new Purchase(item[0], item[1]));
            } catch (JSONException e) {
                LogHelper.e(TAG, "queryPurchases error:" + e.toString());
            }
        }
        return purchases;
    }

    public void launchPurchaseFlow(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
        Bundle result = InAppBillingService.buy(mContext.getPackageName(), sku, developerPayload);
        int response = result.getInt("RESPONSE_CODE");
        LogHelper.i(TAG, "launchPurchaseFlow sku = " + sku + " response = " + response);
        // A cancel is remapped so the listener never sees 1. Other non-OK codes pass through
        // unchanged with no purchase, and only OK builds a Purchase. For example, 1 becomes -1005,
        // 7 stays 7, and 0 yields a purchase, or -1002 if the data cannot be parsed.
        if (response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            listener.onIabPurchaseFinished(IABHELPER_USER_CANCELLED, null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(response, null);
        } else {
            try {
                listener.onIabPurchaseFinished(response, new Purchase(result.getString("INAPP_PURCHASE_DATA"), result.getString("INAPP_DATA_SIGNATURE")));
            } catch (JSONException e) {
                LogHelper.e(TAG, "launchPurchaseFlow error:" + e.toString());
                listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, null);
            }
        }
    }

    public int consume(Purchase purchase) {
        // Consumption is keyed only by the purchase token; the sku is used just for the log line.
        int response = InAppBillingService.consumePurchase(purchase.getToken());
        LogHelper.i(TAG, "consume sku = " + purchase.getSku() + " response = " + response);
        return response;
    }
}
