/*
 * Runs a Google Play purchase in a fixed order: it sets up billing, delivers each already-owned
 * purchase through the SDK server one at a time, then looks up the requested product, gets an
 * order id from the server, launches the purchase flow, and delivers and consumes the new
 * purchase. Subclasses supply the two server requests. The private steps chain through callbacks,
 * and each step starts the next only on success. The IabHelper made by startPurchase is kept in a
 * field and used by every later step, so a second startPurchase replaces it for any step still
 * pending.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Google Play 支付流程：先逐笔补发已付款未消耗的订单，再向SDK服务器下单、购买、发货、消耗
 */
public abstract class PurchasePresenter {
    public static final String TAG = "PurchasePresenter";

    /**
     * Protected so subclasses can assign it; doResupply stores the order through it.
     */
    protected PurchaseDao mPurchaseDao;

    /**
     * Billing helper for the current run, replaced on each startPurchase and shared by buy and
     * sendGoods.
     */
    private IabHelper mHelper;

    /**
     * Result sink for the whole run and for each server request; onError differs from onFailure by
     * also carrying a params map, the same type doResupply stores.
     */
    public interface PurchaseCallback {
        void onSuccess(Map<String, Object> params);

        void onFailure(int code, String msg);

        void onError(int code, String msg, Map<String, Object> params);
    }

    /**
     * Must answer onSuccess with a String under orderId, because buy casts params.get("orderId")
     * to String and hands it to the purchase flow.
     */
    public abstract void requestSDKServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, SkuDetails skuDetails, PurchaseCallback callback);

    /**
     * Only onSuccess leads to consuming the purchase; onFailure and onError are passed unchanged
     * to the run's callback.
     */
    public abstract void requestSDKServerSendGoods(Activity activity, Purchase purchase, PurchaseCallback purchaseCallback);

    public void startPurchase(Activity activity, String googleApiKey, PurchaseInfo purchaseInfo, PurchaseCallback callback) {
        // 购买签名不在本地用googleApiKey校验：发货时上传purchaseData和dataSignature，由SDK服务器校验
        mHelper = new IabHelper(activity);
        // Any setup response other than BILLING_RESPONSE_RESULT_OK ends the run before owned
        // purchases are queried, and that response becomes the failure code.
        int response = mHelper.startSetup();
        if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
            callback.onFailure(response, "Google Play billing unavailable");
            return;
        }
        // The owned purchases are copied into a LinkedList because sendOwnedPurchases uses it up
        // with poll, one element per delivery.
        sendOwnedPurchases(activity, new LinkedList<>(mHelper.queryPurchases()), purchaseInfo, callback);
    }

    /**
     * 逐笔补发未消耗的订单（ISLAST为false），全部完成后再购买本次商品
     */
    private void sendOwnedPurchases(final Activity activity, final LinkedList<Purchase> purchases, final PurchaseInfo purchaseInfo, final PurchaseCallback callback) {
        // Base case of the chain: once no owned purchase is left, or there was none, the new
        // product is bought.
        if (purchases.isEmpty()) {
            buy(activity, purchaseInfo, callback);
            return;
        }
        // Owned purchases go out with isLast false, and the Runnable moves on to the rest only
        // after this delivery succeeds; a failure or error ends the run here, so later owned
        // purchases and the new purchase are not tried. With two owned purchases A and B, the
        // caller gets onSuccess for A and then B with ISLAST false, and then one for the new
        // product with ISLAST true.
        sendGoods(activity, purchases.poll(), false, callback, new Runnable() {
            @Override
            public void run() {
                sendOwnedPurchases(activity, purchases, purchaseInfo, callback);
            }
        });
    }

    private void buy(final Activity activity, PurchaseInfo purchaseInfo, final PurchaseCallback callback) {
        // A null purchaseInfo skips the lookup and ends in the same product not found failure as
        // an unknown product id.
        final SkuDetails skuDetails = purchaseInfo == null ? null : mHelper.querySkuDetails(purchaseInfo.getProductId());
        if (skuDetails == null) {
            callback.onFailure(IabHelper.IABHELPER_BAD_RESPONSE, "product not found");
            return;
        }
        requestSDKServerGetOrderId(activity, purchaseInfo, skuDetails, new PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                // A value that is not a String here would throw ClassCastException.
                String orderId = (String) params.get("orderId");
                mHelper.launchPurchaseFlow(skuDetails.getSku(), orderId, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(int response, Purchase purchase) {
                        // Any response other than OK means the purchase was not paid, so nothing
                        // is delivered or consumed.
                        if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                            LogHelper.w(TAG, "purchase not paid, response = " + response);
                            callback.onFailure(response, "purchase not completed");
                            return;
                        }
                        // isLast true marks this run's own purchase, and next is null because
                        // nothing follows it.
                        sendGoods(activity, purchase, true, callback, null);
                    }
                });
            }

            // Order-id failures go straight to the caller, and no purchase flow starts.
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                callback.onError(code, msg, params);
            }
        });
    }

    /**
     * 发货成功后消耗该订单，回调productId和ISLAST
     */
    private void sendGoods(Activity activity, final Purchase purchase, final boolean isLast, final PurchaseCallback callback, final Runnable next) {
        // The purchase is consumed only after the server confirms delivery, so a purchase whose
        // delivery fails stays unconsumed.
        requestSDKServerSendGoods(activity, purchase, new PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                mHelper.consume(purchase);
                // The caller's map holds only productId and ISLAST; the server's params are not
                // passed on.
                Map<String, Object> result = new HashMap<>();
                result.put("productId", purchase.getSku());
                result.put("ISLAST", isLast);
                callback.onSuccess(result);
                // next is set only for owned purchases, so only their deliveries continue the
                // chain.
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                callback.onError(code, msg, params);
            }
        });
    }

    /**
     * 已付款但发货失败：保存订单待补单（角色进服时由ResupplyManager重发），并提示玩家
     */
    public void doResupply(final Activity activity, Map<String, Object> params, final PurchaseView view) {
        // The order is stored before the dialog is built, so it is kept even if the player never
        // answers.
        mPurchaseDao.addResupplyOrder(activity, params);
        // The dialog cannot be cancelled, so the player must press one of the two buttons, and
        // both finish the activity.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getStringId(activity, "a1_sdk_purchase_resupply_message"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getStringId(activity, "a1_sdk_purchase_resupply_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(ResourceUtils.getStringId(activity, "a1_sdk_purchase_contact_service"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.onContactService();
                        activity.finish();
                    }
                })
                .show();
    }
}
