/*
 * Shows a modal dialog with a message and cancel and confirm buttons, and reports which button was
 * pressed to an OnBtnClickListener. The Builder fills a DialogParams holder and passes it to the
 * constructor, which inflates the layout and then copies the texts into it.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener{

    private TextView tvContent,tvCancel,tvConfirm;

    private DialogParams mParams;

    private Context mContext;

    public ApplyPermissionDialog(Context context, DialogParams params) {
        super(context);
        mParams = params;
        mContext = context;
        // initView must run first, because initData writes into the text views it looks up.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before calling the listener; with no listener set, the
        // press only closes it.
        if(v.equals(tvCancel)){
            dismiss();
            if(mParams.onBtnClickListener != null){
                mParams.onBtnClickListener.onCancel();
            }
        }else if(v.equals(tvConfirm)){
            dismiss();
            if(mParams.onBtnClickListener != null){
                mParams.onBtnClickListener.onConfirm();
            }
        }
    }


    private void initView() {
        // Layout and view ids are resolved by name at run time, so the layout must contain views
        // named tv_content, tv_cancel and tv_confirm.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"r1_sdk_floatview_apply_permission_dialog"),null);
        setContentView(view);
        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext,"tv_content"));
        tvCancel = view.findViewById(ResourceUtils.getResourceId(mContext,"tv_cancel"));
        tvConfirm = view.findViewById(ResourceUtils.getResourceId(mContext,"tv_confirm"));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // A touch outside the dialog does not close it, so the listener is reached through the
        // buttons; this setting does not affect the back key.
        setCanceledOnTouchOutside(false);
    }

    private void initData(){
        // Null or empty values leave the text that the layout already defines.
        if (StringVerifyUtil.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.comfirmText)) {
            tvConfirm.setText(mParams.comfirmText);
        }
    }

    public static class DialogParams{
        public String content;
        public String cancelText;
        public String comfirmText;
        public OnBtnClickListener onBtnClickListener;
    }

    public static final class Builder {

        private DialogParams mParams;

        public Builder() {
            mParams = new DialogParams();
        }

        public Builder setContent(String content) {
            mParams.content = content;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            mParams.comfirmText = comfirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            mParams.cancelText = cancelText;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
            mParams.onBtnClickListener = onBtnClickListener;
            return this;
        }

        public ApplyPermissionDialog build(Context context) {
            // Hands over the builder's own params object, not a copy: texts are applied once at
            // construction, but the listener is read at click time, so setting it on the builder
            // afterwards still takes effect.
            return new ApplyPermissionDialog(context,mParams);
        }
    }
}
