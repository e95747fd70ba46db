/*
 * Builds the SDK login screen inside the host activity and passes each user action to
 * GM99LoginPresenterImpl, which reports back through this view's ResultCallback methods.
 * Construction first binds the widgets and, when remember-me is on, fills the account and password
 * from GM99LoginDao. It then loads the saved accounts for the dropdown popup and shows the privacy
 * dialog if the user has not agreed yet. A successful login, from this screen or from the register
 * dialog, shows the float view, fetches its function list and closes through the presenter. The
 * remember-me flag is shared with the register dialog through an IAction callback and stored in
 * the dao.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.IAction;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeToast;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own click, text-change and list-item listener, so onClick, afterTextChanged and
 * onItemClick find the source by comparing it with the bound fields.
 */
public class GM99LoginView extends IView implements AdapterView.OnItemClickListener, ResultCallback<Map<String, String>> {

    public static final String TAG = "GM99LoginView";

    private boolean isShowAccountList = false;
    private ImageView ivQuestion;
    private Button btnLogin;
    private Button btnOpenRegister;
    private ImageView ivClose;
    private ImageView ivAccountList;
    private EditText etAccount;
    private EditText etPassword;
    /**
     * Created lazily on the first dropdown click, by which time the account field's parent has
     * been laid out and has a width.
     */
    private PopupWindow accountListPopup;
    private GM99LoginDao loginDao;
    /**
     * Saved accounts from the dao; the popup adapter, its delete callback and onItemClick all
     * index into this same list by position.
     */
    private ArrayList<UserInfo> mAccountList;
    private ImageView ivFB;
    private ImageView ivGoogle;
    private ImageView ivDirect;
    private ImageView ivLogo;
    private ImageView ivRecord;
    private TextView tvRecordInfo;
    private GM99LoginPresenterImpl presenter;
    private GM99RegisterDialog registerDialog;
    /**
     * Counts logo taps and is reset to 0 once it reaches 6.
     */
    private int clickLogoTime = 0;
    /**
     * Remember-me state, loaded from the dao in initView and toggled here or by the register
     * dialog; switching it off here blanks the stored last-login account and password.
     */
    private boolean isRecord = true;
    /**
     * Set from the IS_CLOSE bundle key; when true the close icon is made invisible.
     */
    private boolean mIsClose = false;

    public GM99LoginView(Activity activity) {
        super(activity);
        // Without a bundle mIsClose stays false, so the close icon remains visible.
        init(null);
    }

    public GM99LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        init(bundle);
    }

    private void init(Bundle bundle) {
        // mIsClose must be read before initView, because initView hides the close icon based on
        // it.
        if (bundle != null) {
            if (bundle.containsKey("IS_CLOSE")) {
                mIsClose = bundle.getBoolean("IS_CLOSE");
            }
        }

        presenter = new GM99LoginPresenterImpl();
        loginDao = GM99LoginDao.getInstance();
        // initView binds ivAccountList, which initLocalData may hide, so this order is required.
        initView();
        initLocalData();
        // 显示隐私协议
        showPrivacyDialog(mActivity);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // 移除监听事件
        etAccount.removeTextChangedListener(this);
        etPassword.removeTextChangedListener(this);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Only hides the close icon; passing false leaves it as it is rather than showing it again.
     */
    public void setCloseStatus(boolean closeStatus) {
        if (closeStatus && ivClose != null) {
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    private void showAccountList() {
        if (accountListPopup == null) {
            initPopWindow();
        }
        // A click while the popup is open dismisses it, so the arrow icon works as a toggle.
        if (!accountListPopup.isShowing()) {
            View avAccount = findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount"));
            // Anchored under the ivAccount view, 30 pixels lower, rather than under the text field
            // itself.
            accountListPopup.showAsDropDown(avAccount, 0, 30);
        } else {
            accountListPopup.dismiss();
        }
        isShowAccountList = !isShowAccountList;
    }

    private void initPopWindow() {
        // Width matches the account field's parent, height is fixed at 300 pixels, and focusable
        // is true so the popup takes focus while shown.
        accountListPopup = new PopupWindow(etAccount, ((View)etAccount.getParent()).getWidth(), 300, true);
        //书写并加载pop窗体的布局

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(ResourceUtils.getLayoutId(mActivity, "a1_sdk_pop_account_list"), null);
        ListView lv = view.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        // The adapter gets mAccountList itself, so the delete callback and onItemClick resolve
        // positions against the list the adapter shows.
        AccountListAdapter adapter = new AccountListAdapter(mActivity, mAccountList, new AccountListAdapter.OnDeleteCallback() {
            @Override
            public void delete(int position) {
                // Removes the stored entry for the username at that position from the dao.
                loginDao.deleteAccountInfo(mActivity, mAccountList.get(position).getUsername());
            }

            @Override
            public void empty() {
                // When no accounts are left, both fields are cleared, the arrow is hidden and the
                // stored last login is blanked, so the next start shows empty fields.
                etAccount.setText("");
                etPassword.setText("");
                ivAccountList.setVisibility(View.GONE);
                loginDao.setLastLoginAccount(mActivity.getApplicationContext(), "");
                loginDao.setLastLoginPwd(mActivity.getApplicationContext(), "");
                accountListPopup.dismiss();
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        accountListPopup.setContentView(view);

        accountListPopup.setTouchable(true);
        // A background drawable is set so that a touch outside the popup can dismiss it on older
        // Android releases.
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initLocalData() {
        mAccountList = loginDao.getAllAccountInfo(mActivity.getApplicationContext());
        // The arrow only appears with two or more saved accounts: a null list, or one of size 0 or
        // 1, hides it, and size 2 leaves it visible.
        if(mAccountList == null || mAccountList.size() < 2) {
            ivAccountList.setVisibility(View.GONE);
        }
    }

    private void initView() {

        // Inflates the login layout into this view; every later lookup resolves its resource id by
        // name through ResourceUtils.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"), this);

        etAccount = findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // 将密码框设置成密文显示
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A password input type switches the field to a monospace typeface, so the default
        // typeface is restored.
        etPassword.setTypeface(Typeface.DEFAULT);
        btnLogin = findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivGoogle = findViewById(ResourceUtils.getResourceId(mActivity, "ivGoogle"));
        ivDirect = findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));
        ivRecord = findViewById(ResourceUtils.getResourceId(mActivity, "ivRecord"));
        tvRecordInfo = findViewById(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"));

        // 添加监听事件
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);

        if (mIsClose) {
            ivClose.setVisibility(View.INVISIBLE);
        }

        isRecord = loginDao.isRecord(mActivity.getApplicationContext());
        // 设置“记住账号密码”
        ivRecord.setSelected(isRecord);
        boolean isLoginClickable = false;
        if (isRecord) {
            // 用户选择保存账号密码，从本地获取最近一次登录的账号密码
            String account = loginDao.getLastLoginAccount(mActivity.getApplicationContext());
            String pwd = loginDao.getLastLoginPwd(mActivity.getApplicationContext());
            // Both values must be non-empty; an account saved without a password leaves both
            // fields empty and the login button disabled.
            if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)) {
                etAccount.setText(account);
                etPassword.setText(pwd);
                isLoginClickable = true;
            }
        }
        updateLoginBtnState(isLoginClickable);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(btnLogin)) {
            LogHelper.i("GM99LoginView", "NORMAL LOGIN");
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Account and password are trimmed before being sent, so leading or trailing spaces in
            // a password are dropped.
            presenter.login(mActivity, UserType.NORMAL_TYPE, account, password, this);
        } else if (v.equals(btnOpenRegister)) {
            LogHelper.i("GM99LoginView", "REGISTER");
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            LogHelper.i("GM99LoginView", "FACEBOOK LOGIN");
            // Social and guest logins pass null credentials; the presenter reports the outcome to
            // this view's onSuccess, onFailure or onError.
            presenter.login(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if (v.equals(ivGoogle)) {
            LogHelper.i("GM99LoginView", "GOOGLE LOGIN");
        } else if (v.equals(ivDirect)) {
            LogHelper.i("GM99LoginView", "ANYNOMOUS LOGIN");
            presenter.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if (v.equals(ivClose)) {
            LogHelper.i("GM99LoginView", "close activity[" + mActivity + "]");
            presenter.close(mActivity);
        } else if(v.equals(ivAccountList)) {
            showAccountList();
        } else if(v.equals(ivQuestion)) {
            LogHelper.i("GM99LoginView", "FORGET PASSWORD");
            presenter.showFindPwdDialog(mActivity);
        } else if(v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            LogHelper.i("GM99LoginView", "REMEMBER ACCOUNT PASSWORD");
            // 设置是否记住密码
            isRecord = !isRecord;
            ivRecord.setSelected(isRecord);
            loginDao.setIsRecord(mActivity.getApplicationContext(), isRecord);
            // Turning remember-me off wipes the stored last-login account and password; turning it
            // back on restores nothing.
            if (!isRecord) {
                // 删除保存到本地的账号密码
                loginDao.setLastLoginAccount(mActivity.getApplicationContext(), "");
                loginDao.setLastLoginPwd(mActivity.getApplicationContext(), "");
            }
        } else if (v.equals(ivLogo)) {
            LogHelper.i("GM99LoginView", "LOGO");
            clickLogoTime ++;
            // Every sixth tap uploads ad parameters with the value "1" and restarts the count:
            // taps 1 to 5 only log, tap 6 uploads, and tap 12 uploads again.
            if(clickLogoTime == 6) {
                SDKUtil.uploadADParams(mActivity, "1");
                clickLogoTime = 0;
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Map<String, String> params) {
        // 显示欢迎Toast
        showWelcomeToast(mActivity);

        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(statusCode, params);
        FloatViewManager.getInstance().show();
        FloatViewManager.getInstance().getFunctionList(mActivity);
        presenter.close(mActivity);
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {
        // Failures and errors are handled alike: a toast when there is a message, nothing when it
        // is null or empty.
        if(StringVerifyUtil.isNotEmpty(errorMsg)) {
            ToastUtil.toastByData(mActivity, errorMsg);
        }
    }

    @Override
    public void onError(int statusCode, String errorMsg) {
        if(StringVerifyUtil.isNotEmpty(errorMsg)) {
            ToastUtil.toastByData(mActivity, errorMsg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after edits in either field and re-reads both, so the button reflects the pair; for
        // example account "abc" with password "   " trims to an empty password and disables it.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(password)) {
            updateLoginBtnState(true);
        } else {
            updateLoginBtnState(false);
        }
    }

    /**
     * 更新“登录”按钮的状态：可点击和不可点击两种状态
     * @param isLoginClickable   true：可点击状态；false：不可点击状态
     */
    private void updateLoginBtnState(boolean isLoginClickable) {
        if (isLoginClickable) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1.0f);
        } else {
            btnLogin.setEnabled(false);
            // The disabled state is also shown at 30% opacity.
            btnLogin.setAlpha(0.3f);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a saved account closes the popup and fills both fields with that entry's stored
        // username and password, which runs afterTextChanged again.
        accountListPopup.dismiss();
        UserInfo info = mAccountList.get(position);
        etAccount.setText(info.getUsername());
        etPassword.setText(info.getPwd());
    }

    /**
     * 显示注册弹窗
     */
    private void showRegisterDialog() {
        // A new dialog is built on every register click and shares this view's presenter.
        registerDialog = new GM99RegisterDialog(mActivity, presenter, new IAction() {
            @Override
            public void onFinished(int tag, Bundle bundle) {
                // Tag 0 carries the dialog's remember-me toggle, defaulting to true if the key is
                // missing, and is stored at once; tag 1 means registration succeeded, and since
                // the dialog has already sent the LOGIN callback, only showing the float view and
                // closing remain.
                if(tag == 0) {
                    isRecord = bundle.getBoolean("isRecord", true);
                    ivRecord.setSelected(isRecord);
                    loginDao.setIsRecord(mActivity, isRecord);
                } else if(tag == 1) {
                    FloatViewManager.getInstance().show();
                    FloatViewManager.getInstance().getFunctionList(mActivity.getApplicationContext());
                    presenter.close(mActivity);
                }
            }
        });
        // Seeds the dialog's remember-me box from the stored preference rather than from the
        // isRecord field.
        registerDialog.show(loginDao.isRecord(mActivity));
    }

    /**
     * 显示隐私协议弹窗
     * @param activity
     */
    private void showPrivacyDialog(final Activity activity) {
        // 获取用户是否同意隐私协议
        boolean isAgreePrivacy = loginDao.getPrivacyStatus(activity);
        // Shown only until the user agrees once; confirming stores that, and cancelling closes the
        // login screen through the presenter.
        if (!isAgreePrivacy) {
            SafetyCertDialog dialog = new SafetyCertDialog(activity, new OnBtnClickListener() {
                @Override
                public void onConfirm() {
                    // 更新用户是否同意隐私协议的状态并缓存到本地
                    loginDao.setPrivacyStatus(activity, true);
                }

                @Override
                public void onCancel() {
                    presenter.close(activity);
                }
            });
            dialog.show(GM99URLConstant.SAFETY_CERT_URL);
        }
    }

    /**
     * 显示登录用的欢迎Toast
     * @param activity Activity
     */
    private void showWelcomeToast(Activity activity) {
        String layoutInflatXmlName = "a1_sdk_dialog_welcome";
        String targetViewResId = "tvAccount";
        WelcomeToast toast = new WelcomeToast(activity, layoutInflatXmlName, targetViewResId);
        String welcomeMsg = UserInformation.getInstance().getLoginAccount();
        String prefix = "MVFN";
        String targetPrefix = "GUEST";
        // replace swaps every occurrence of the prefix in the login account, not just a leading
        // one.
        welcomeMsg = welcomeMsg.replace(prefix, targetPrefix);
        toast.show(welcomeMsg);
    }
}
