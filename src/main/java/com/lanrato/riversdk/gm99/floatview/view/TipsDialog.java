/*
 * Shows a reminder dialog inflated from a layout resource looked up by name, and reports which of
 * its two buttons was pressed to an optional OnBtnClickListener; each button dismisses the dialog
 * before reporting.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class TipsDialog extends BaseDialog {
    private Context mContext;

    private Button btn_comfirm;

    private Button btn_dismiss;

    private OnBtnClickListener mListener;


    public TipsDialog(Context context, OnBtnClickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_floatview_remind_dialog"), null);
        setContentView(view);

        btn_comfirm = view.findViewById(ResourceUtils.getResourceId(mContext, "btn_comfirm"));
        btn_comfirm.setBackgroundDrawable(ResourceUtils.addStateDrawable(mContext,
                "a1_sdk_floatview_bt", "a1_sdk_floatview_bt_press"));
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that opens another
                // dialog finds this one already closing; with a null listener the button only
                // closes the dialog.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });

        btn_dismiss = view.findViewById(ResourceUtils.getResourceId(mContext, "btn_dismiss"));
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the confirm button but calls onCancel.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }
}
