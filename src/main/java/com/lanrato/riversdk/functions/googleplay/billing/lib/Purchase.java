/*
 * Holds one purchase record. The raw JSON and its signature are stored as given, and the sku,
 * developer payload and token are read from the JSON once, in the constructor.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 购买记录（INAPP_PURCHASE_DATA 与其签名）
 */
public class Purchase {
    private String mOriginalJson;
    private String mSignature;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString does not throw on a missing key, so only JSON that cannot be parsed makes the
        // constructor fail.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
