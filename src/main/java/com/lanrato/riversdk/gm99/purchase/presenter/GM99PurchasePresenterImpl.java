/*
 * Connects the shared purchase presenter to the GM99 backend in two steps: before billing it asks
 * the SDK server for an order id, and after a store purchase it sends the purchase data and an MD5
 * sign so the server can deliver the goods. Both steps call static methods on
 * GM99PurchaseManagerImpl and translate each ResultCallback outcome into the caller's
 * PurchaseCallback. A null PurchaseCallback means results are dropped. When delivery errors out,
 * the callback also receives the purchase, the request entity and a resupply URL, so the view can
 * retry delivery.
 */
package com.lanrato.riversdk.gm99.purchase.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.manager.GM99PurchaseManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class GM99PurchasePresenterImpl extends PurchasePresenter {
    public static final String TAG = "GM99PurchasePresenterImpl";

    public GM99PurchasePresenterImpl() {
        // Points the inherited mPurchaseDao field at the GM99PurchaseDao singleton, so every
        // presenter instance shares one DAO.
        mPurchaseDao = GM99PurchaseDao.getInstance();
    }

    @Override
    public void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, final PurchaseCallback callback) {
        // If either input is null the method only logs and returns, and the callback is not
        // invoked in that case.
        if (purchaseInfo == null || skuDetails == null) {
            LogHelper.w(TAG, "purchaseInfo or skuDetails is null!");
            return;
        }

        GM99PurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int requestCode, String orderId) {
                if (callback != null) {
                    // PurchaseCallback.onSuccess takes a map, so the order id is wrapped under the
                    // key "orderId".
                    Map<String, Object> map = new HashMap<>();
                    map.put("orderId", orderId);
                    callback.onSuccess(map);
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(requestCode, errorMsg);
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                if (callback != null) {
                    // Passes null params on purpose: GM99PurchaseView treats null params as a
                    // plain error and reports it, instead of starting resupply.
                    callback.onError(requestCode, errorMsg, null);
                }
            }
        });
    }

    @Override
    public void requestSDKServerSendGoods(Activity activity, Purchase purchase, final PurchaseCallback purchaseCallback) {
        String timestamp = CommonUtils.getSystemTimeMillis();

        // The secret key, game id and game code all come from the shared SDK config map, keyed by
        // these exact names.
        String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        // The sign is the MD5 of secret key + original purchase JSON + purchase signature +
        // developer payload + timestamp, in that order. The server must concatenate the same
        // fields in the same order to verify it.
        String newSign = secrectKey + purchase.getOriginalJson() + purchase.getSignature() + purchase.getDeveloperPayload() + timestamp;
        newSign = MD5Util.getMd5(newSign);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", purchase.getSku());
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", newSign);
        bundle.putString("purchaseData", purchase.getOriginalJson());
        bundle.putString("dataSignature", purchase.getSignature());
        // The purchase's developer payload is sent as "orderId", and the same value is also part
        // of the sign.
        bundle.putString("orderId", purchase.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);
        bundle.putString("retry","0");

        // Declared final so both result handlers can capture it and hand it on in the resupply
        // params.
        final RequestEntity requestEntity = new RequestEntity(bundle);

        GM99PurchaseManagerImpl.purchaseFinished(activity, purchase, requestEntity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int requestCode, String productId) {
                if (purchaseCallback != null) {
                    purchaseCallback.onSuccess(getCallbackParams(purchase, requestEntity));
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(requestCode, errorMsg);
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                if (purchaseCallback != null) {
                    // Unlike the order-id step, an error here passes non-null params, which makes
                    // the view call doResupply with this purchase and request.
                    purchaseCallback.onError(requestCode, errorMsg, getCallbackParams(purchase, requestEntity));
                }
            }
        });
    }

    /**
     * 用于补单参数传送
     */
    private Map<String, Object> getCallbackParams(Purchase purchase, RequestEntity requestEntity) {
        // Builds a new map on each call under the keys RESUPPLY_URL, PURCHASE_INFO and
        // REQUESTENTITY, which the resupply flow reads.
        String resupplyUrl = "https://store.vendor.example/google_play/callback";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RESUPPLY_URL", resupplyUrl);
        params.put("PURCHASE_INFO", purchase);
        params.put("REQUESTENTITY", requestEntity);
        return params;
    }

}
