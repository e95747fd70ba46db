/*
 * Parses a product's JSON and keeps only its productId, which IabHelper.querySkuDetails compares
 * with the requested sku.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 商品信息
 */
public class SkuDetails {
    private String mSku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
