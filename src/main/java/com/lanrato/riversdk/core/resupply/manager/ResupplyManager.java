/*
 * Retries delivery of paid orders stored in PurchaseDao. Each stored order is posted again to its
 * own URL with a retry flag. When the server answers result 1, the order is removed from storage
 * and its purchase consumed. init retries at once, while showReInGameResupplyDialog first asks the
 * player on the UI thread and retries only on confirm. The single shared instance owns its own
 * PurchaseDao, and every read and removal here goes through it.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import org.json.JSONObject;

import java.util.Map;

/** sends again the goods delivery of paid orders whose delivery failed (kept by PurchaseDao), and consumes each one the server accepts */
public class ResupplyManager {
    private static final String TAG = "ResupplyManager";
    /**
     * Created when the class loads; getInstance always returns this one.
     */
    private static final ResupplyManager INSTANCE = new ResupplyManager();
    private final PurchaseDao mPurchaseDao = new PurchaseDao();

    public static ResupplyManager getInstance() {
        return INSTANCE;
    }

    /** at SDK init: retries every stored order */
    public void init(Activity activity) {
        // The application context is passed on, so the pending requests hold no reference to this
        // Activity.
        resupply(activity.getApplicationContext());
    }

    /** when a role enters a server: asks the player to claim the orders still undelivered */
    public void showReInGameResupplyDialog(final Activity activity) {
        // The stored list is read on the calling thread, so with no stored orders the dialog is
        // never posted.
        if (mPurchaseDao.getResupplyOrders(activity).isEmpty()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the activity may have become invalid
                // between posting and running this Runnable.
                if (!CommonUtils.isValidActivity(activity)) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(ResourceUtils.getStringId(activity, "a1_sdk_resupply_message"))
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtils.getStringId(activity, "a1_sdk_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm retries all stored orders; Cancel has a null listener,
                                // so it only closes the dialog and the orders stay stored.
                                resupply(activity.getApplicationContext());
                            }
                        })
                        .setNegativeButton(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"), null)
                        .show();
            }
        });
    }

    private void resupply(final Context context) {
        for (Map<String, Object> order : mPurchaseDao.getResupplyOrders(context)) {
            final RequestEntity requestEntity = (RequestEntity) order.get("REQUESTENTITY");
            final Purchase purchase = (Purchase) order.get("PURCHASE_INFO");
            // Sets retry to 1 on the stored entity itself, so both the request and the entity
            // later given to removeResupplyOrder carry the flag.
            requestEntity.getParams().put("retry", "1");
            final String orderId = requestEntity.getParams().get("orderId");
            // Each order gets its own request and callback, with its own final entity, purchase
            // and orderId.
            DoRequestUtil.getInstance().doPostRequest(context, (String) order.get("RESUPPLY_URL"), requestEntity, new NetCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    LogHelper.i(TAG, "resupply " + orderId + " result:" + result);
                    // Only result 1 counts as delivered: the order is removed first and then
                    // consumed with a new IabHelper. Any other result, or a network error, leaves
                    // the order stored for the next retry.
                    if (result.optInt("result") == 1) {
                        mPurchaseDao.removeResupplyOrder(context, requestEntity);
                        new IabHelper(context).consume(purchase);
                    }
                }

                @Override
                public void callbackError(String error) {
                    LogHelper.w(TAG, "resupply " + orderId + " error:" + error);
                }
            });
        }
    }
}
