// Stand-in for the Google Play in-app billing service (not the real Play Store): the player does not pay unless a test sets paid.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** whether the player pays on the buy screen; false: the buy screen is left unpaid (only tests set it) */
    public static boolean paid = false;

    /** bought and not consumed: purchaseToken -> {purchase JSON, signature, sku} */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static int orderCount;

    public static synchronized int isBillingSupported() {
        return RESULT_OK;
    }

    /** every SKU asked for is on sale as an in-app product, save an empty one */
    public static synchronized ArrayList<String> getSkuDetails(ArrayList<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (sku.isEmpty()) {
                continue;
            }
            try {
                details.add(new JSONObject().put("productId", sku).put("type", "inapp").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return details;
    }

    /** the buy screen: RESPONSE_CODE, and when paid INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE */
    public static synchronized Bundle buy(String packageName, String sku, String developerPayload) {
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[2].equals(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
        }
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA.STANDIN." + (++orderCount)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String[] purchase = {data, sign(data), sku};
        owned.put(token, purchase);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putString("INAPP_PURCHASE_DATA", purchase[0]);
        result.putString("INAPP_DATA_SIGNATURE", purchase[1]);
        return result;
    }

    /** bought and not consumed, oldest first: each {purchase JSON, signature, sku} */
    public static synchronized ArrayList<String[]> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** no Play signing key here: the signature is a digest of the data */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
