/*
 * Builds, by reflection, the purchase view named in the launching intent, passes it this activity
 * and all extras, and shows it; on failure it logs the error and finishes. Only onCreate is
 * forwarded to the view.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

/**
 * 支付界面的宿主Activity：按PURCHASE_VIEW_PATH创建支付PurchaseView（extras含GOOGLE_API_KEY、PURCHASEINFO）
 */
public class PurchaseActivity extends Activity {

    public static final String TAG = "PurchaseActivity";

    public static final String PURCHASE_VIEW_PATH = "PURCHASE_VIEW_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        PurchaseView purchaseView;
        try {
            // The named class needs a public (Activity, Bundle) constructor and must be a
            // PurchaseView; missing extras also end in the catch.
            purchaseView = (PurchaseView) Class.forName(extras.getString(PURCHASE_VIEW_PATH))
                    .getConstructor(Activity.class, Bundle.class).newInstance(this, extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "create purchase view error:" + e.toString());
            // Calling finish() inside onCreate ends the activity before it is ever shown.
            finish();
            return;
        }
        setContentView(purchaseView);
        purchaseView.onCreate(this);
    }
}
