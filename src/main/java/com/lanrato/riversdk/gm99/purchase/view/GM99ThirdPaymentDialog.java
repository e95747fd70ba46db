/*
 * A modal dialog that lets the user choose Google Play payment, third-party payment, or close.
 * Each choice dismisses the dialog and forwards the choice to the OnPurchaseAction given in the
 * constructor.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.view.BaseDialog;

public class GM99ThirdPaymentDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private OnPurchaseAction mPurchaseAction;

    private ImageView ivClose;
    private View    layoutGp;
    private View    layoutPlat;

    public GM99ThirdPaymentDialog(Context context, OnPurchaseAction action) {
        super(context);
        mContext = context;
        mPurchaseAction = action;

        initView();

        // The dialog cannot be cancelled by touching outside or pressing back, so it closes only
        // through its three controls, and each of them reports an action.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The dialog dismisses before calling the action. With a null action, a click just closes
        // the dialog.
        if (v.equals(ivClose)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onCancel();
            }
        } else if (v.equals(layoutGp)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onGooglePlayPayment();
            }
        } else if (v.equals(layoutPlat)) {
            dismiss();
            if (mPurchaseAction != null) {
                mPurchaseAction.onThridPayment();
            }
        }
    }

    private void initView() {
        int layoutId = ResourceUtils.getLayoutId(mContext,"a1_sdk_dialog_payment");
        // Inflated with a null parent, then set as the dialog content. The three controls are
        // looked up by resource name inside this view.
        View view= LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(view);

        ivClose = view.findViewById(ResourceUtils.getResourceId(mContext,"ivClose"));
        layoutGp = view.findViewById(ResourceUtils.getResourceId(mContext,"layout_google_play"));
        layoutPlat = view.findViewById(ResourceUtils.getResourceId(mContext,"layout_third_payment"));

        ivClose.setOnClickListener(this);
        layoutGp.setOnClickListener(this);
        layoutPlat.setOnClickListener(this);
    }
}
