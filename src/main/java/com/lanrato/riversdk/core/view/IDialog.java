/*
 * Abstract login dialog that keeps the context and login presenter and then builds itself through
 * initView; subclasses must still implement onClick and afterTextChanged.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.presenter.IloginPresenter;

/**
 * 登录模块对话框基类，构造时调用initView
 */
public abstract class IDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    protected Context mContext;
    protected IloginPresenter presenter;

    public IDialog(Context context, IloginPresenter presenter) {
        super(context);
        this.mContext = context;
        this.presenter = presenter;
        // Runs before the subclass constructor body and field initializers, so initView must not
        // rely on subclass fields; mContext and presenter are already set.
        initView();
    }

    public abstract void initView();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
