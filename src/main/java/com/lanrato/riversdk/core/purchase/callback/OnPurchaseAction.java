/*
 * Receives the payment-method choice: cancel, Google Play payment, or onThridPayment.
 */
package com.lanrato.riversdk.core.purchase.callback;

/**
 * 支付方式选择回调
 */
public interface OnPurchaseAction {
    void onCancel();

    void onGooglePlayPayment();

    void onThridPayment();
}
