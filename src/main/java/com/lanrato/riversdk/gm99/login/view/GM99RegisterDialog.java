/*
 * Shows the registration form over the login screen, enables its button only when account,
 * password and confirmation are all filled, and submits through the shared login presenter. The
 * agreement and remember-me boxes are held in mIsAgree and mIsRecord, and each remember-me toggle
 * is reported to the caller's IAction with tag 0. A successful registration forwards the result to
 * the SDK LOGIN callback, closes the dialog and reports tag 1. Registration failures and errors
 * show a snack bar, and when it hides the dialog is shown again.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.view.IDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.Map;

/**
 * mContext is cast to Activity for presenter calls and for register, so the dialog must be built
 * with an Activity context.
 */
public class GM99RegisterDialog extends IDialog {

    private ImageView ivAgree;
    private TextView tvService;
    private TextView tvPrivacy;
    private Button btnRegister;
    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private EditText etConfirmPassword;
    private ImageView ivRecord;
    private TextView tvRecordInfo;

    private IAction iAction;
    /**
     * Starts checked, matching ivAgree being selected in init; registration is refused while this
     * is false.
     */
    private boolean mIsAgree = true;
    /**
     * Overwritten by show(boolean) before each display, then toggled by the record box.
     */
    private boolean mIsRecord = true;

    public GM99RegisterDialog(Context context, IloginPresenter presenter, IAction iAction) {
        super(context, presenter);
        this.iAction = iAction;
    }

    @Override
    public void initView() {
        // Inflates the register layout, binds it, then applies the named window animation style.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_dialog_register"), null);
        init(view);
        setContentView(view);
        getWindow().setWindowAnimations(ResourceUtils.getStyleId(mContext, "a1_register_dialog_anim"));
    }

    private void init(View view) {
        etRegisterAccount = view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterAccount"));
        etRegisterPassword = view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterPassword"));
        // 将密码框设置成密文
        etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etRegisterPassword.setTypeface(Typeface.DEFAULT);
        etConfirmPassword = view.findViewById(ResourceUtils.getResourceId(mContext, "etConfirmPassword"));
        // 将确认密码框设置成密文
        etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPassword.setTypeface(Typeface.DEFAULT);
        ivAgree = view.findViewById(ResourceUtils.getResourceId(mContext, "ivAgree"));
        tvService = view.findViewById(ResourceUtils.getResourceId(mContext, "tvService"));
        tvPrivacy = view.findViewById(ResourceUtils.getResourceId(mContext, "tvPrivacy"));
        btnRegister = view.findViewById(ResourceUtils.getResourceId(mContext, "btnRegister"));
        ivRecord = view.findViewById(ResourceUtils.getResourceId(mContext, "ivRecord"));
        tvRecordInfo = view.findViewById(ResourceUtils.getResourceId(mContext, "tvRecordInfo"));
        // 默认勾选同意协议
        ivAgree.setSelected(true);
        // 设置“注册”按钮不可点击
        btnRegister.setEnabled(false);
        // The button starts disabled and gray; afterTextChanged turns it orange once all three
        // fields have text.
        btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "a1_gray")));
        // 设置监听事件
        etRegisterAccount.addTextChangedListener(this);
        etRegisterPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        ivAgree.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(ivAgree)) {
            mIsAgree = !mIsAgree;
            ivAgree.setSelected(mIsAgree);
        } else if(v.equals(tvService)){
            presenter.showService((Activity) mContext);
        } else if(v.equals(tvPrivacy)){
            presenter.showPrivacy((Activity) mContext);
        } else if(v.equals(btnRegister)) {
            register((Activity) mContext);
        } else if(v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            // Each toggle is passed to the caller at once with tag 0, so the login screen stores
            // the choice even if registration never happens.
            mIsRecord = !mIsRecord;
            ivRecord.setSelected(mIsRecord);
            if(iAction != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRecord", mIsRecord);
                iAction.onFinished(0, bundle);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String account = etRegisterAccount.getText().toString().trim();
        String pwd = etRegisterPassword.getText().toString().trim();
        String confirmPwd = etConfirmPassword.getText().toString().trim();
        // All three trimmed fields must be non-empty; whether the passwords match is checked only
        // on submit.
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)
                && StringVerifyUtil.isNotEmpty(confirmPwd)) {
            btnRegister.setEnabled(true);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "a1_orange")));
        } else {
            btnRegister.setEnabled(false);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "a1_gray")));
        }
    }

    public void show(boolean isRecord) {
        // ivRecord is dereferenced here, so initView must already have bound the views before this
        // is called.
        mIsRecord = isRecord;
        ivRecord.setSelected(mIsRecord);
        super.show();
    }

    @Override
    public void dismiss() {
        // The keyboard is only hidden when one of the three fields has focus; hiding is requested
        // for each field's window token.
        if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
            InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(etRegisterAccount.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etRegisterPassword.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
            etRegisterAccount.clearFocus();
            etRegisterPassword.clearFocus();
            etConfirmPassword.clearFocus();
        }
        super.dismiss();
    }

    private void register(final Activity activity) {
        // The agreement check comes first, so an unchecked box shows its toast even when the
        // fields are empty.
        if (!mIsAgree) {
            ToastUtil.toastByResName(activity, "a1_dialog_agreement_text");
            return;
        }

        String account = etRegisterAccount.getText().toString().trim();
        String pwd = etRegisterPassword.getText().toString().trim();
        String confirm = etConfirmPassword.getText().toString().trim();
        // Empty fields return silently; the disabled button normally keeps the code from reaching
        // this point.
        if (StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(pwd) || StringVerifyUtil.isEmpty(confirm)) {
            return;
        }
        // Password and confirmation go to StringVerifyUtil together; on false the confirm field
        // gets focus, an error toast is shown and nothing is sent.
        if (StringVerifyUtil.isPasswdLegal(pwd, confirm)) {
            presenter.doRegisterAction(activity, account, pwd, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> params) {
                    // The result goes to the SDK LOGIN callback here, so tag 1 lets the login
                    // screen finish without sending it again.
                    SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(statusCode, params);
                    dismiss();
                    iAction.onFinished(1, null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    showSnackBar(activity, errorMsg);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    showSnackBar(activity, msg);
                }
            });
        } else {
            etConfirmPassword.requestFocus();
            ToastUtil.toastByResName(activity, "a1_sdk_error_cpasswd");
        }
    }

    public void showSnackBar(Activity activity, String msg) {
        // When the snack bar hides, the inherited no-argument show() runs, which leaves ivRecord
        // and the field contents as they were, unlike show(boolean).
        SnackBar snackBar = new SnackBar(activity, msg);
        snackBar.setOnhideListener(new SnackBar.OnHideListener() {
            @Override
            public void onHide() {
                show();
            }
        });
        snackBar.show();
    }
}
