/*
 * Keeps paid orders that await delivery in one JSON string under a single preference key, as a map
 * from orderId to flat string maps. Each write reads the whole map, changes it and writes it all
 * back. The methods are synchronized on the instance, so these cycles are serialised only among
 * callers sharing one PurchaseDao. Orders come back in the order they were first added.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已付款但发货失败的订单，按orderId保存，供补单使用（ResupplyManager与支付共用同一份数据）
 */
public class PurchaseDao {

    private static final String RIVERSDK_PURCHASE_PREF_FILE_NAME = "RIVERSDK_PURCHASE_PREF_FILE_NAME";

    private static final String PREF_RESUPPLY_ORDERS = "PREF_RESUPPLY_ORDERS";

    /**
     * 保存待补单订单
     * @param params RESUPPLY_URL(String), PURCHASE_INFO(Purchase，补单成功后消耗), REQUESTENTITY(RequestEntity)
     */
    public synchronized void addResupplyOrder(Context context, Map<String, Object> params) {
        // params must carry a RequestEntity under REQUESTENTITY. Its fields are copied flat, and
        // the URL and the purchase's Gson JSON are added under RESUPPLY_ names, so a request field
        // whose name starts with "RESUPPLY_" does not survive a read.
        RequestEntity requestEntity = (RequestEntity) params.get("REQUESTENTITY");
        Map<String, String> order = new LinkedHashMap<>(requestEntity.getParams());
        order.put("RESUPPLY_URL", (String) params.get("RESUPPLY_URL"));
        order.put("RESUPPLY_PURCHASE_INFO", new Gson().toJson(params.get("PURCHASE_INFO")));
        LinkedHashMap<String, Map<String, String>> orders = getOrders(context);
        // Orders are keyed by the request's orderId, so saving the same order again replaces the
        // earlier entry and keeps its place in the order.
        orders.put(requestEntity.getParams().get("orderId"), order);
        setString(context, PREF_RESUPPLY_ORDERS, new Gson().toJson(orders));
    }

    /**
     * 所有待补单订单，每笔含RESUPPLY_URL、PURCHASE_INFO和REQUESTENTITY
     */
    public synchronized List<Map<String, Object>> getResupplyOrders(Context context) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Rebuilds the three entries that addResupplyOrder took apart. The fields pass through a
        // Bundle, so the rebuilt RequestEntity follows the Bundle's key order rather than the
        // stored one.
        for (Map<String, String> order : getOrders(context).values()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : order.entrySet()) {
                if (!entry.getKey().startsWith("RESUPPLY_")) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("RESUPPLY_URL", order.get("RESUPPLY_URL"));
            // The purchase comes back as a new Purchase that Gson builds from its JSON.
            params.put("PURCHASE_INFO", new Gson().fromJson(order.get("RESUPPLY_PURCHASE_INFO"), Purchase.class));
            params.put("REQUESTENTITY", new RequestEntity(bundle));
            list.add(params);
        }
        return list;
    }

    /**
     * 补单成功后删除
     */
    public synchronized void removeResupplyOrder(Context context, RequestEntity requestEntity) {
        LinkedHashMap<String, Map<String, String>> orders = getOrders(context);
        // An orderId that is not present leaves the map unchanged, but the map is still rewritten.
        orders.remove(requestEntity.getParams().get("orderId"));
        setString(context, PREF_RESUPPLY_ORDERS, new Gson().toJson(orders));
    }

    private LinkedHashMap<String, Map<String, String>> getOrders(Context context) {
        String json = getString(context, PREF_RESUPPLY_ORDERS, "");
        // When nothing has been saved yet, this gives an empty map instead of null.
        if (StringVerifyUtil.isEmpty(json)) {
            return new LinkedHashMap<>();
        }
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Map<String, String>>>() {
        }.getType());
    }

    private String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_PREF_FILE_NAME, key, defaultValue);
    }

    private void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_PREF_FILE_NAME, key, value);
    }
}
