/*
 * Bottom message bar built on BaseDialog. The constructor makes a centered white-on-grey TextView.
 * show places the window full width at the bottom and dismisses it after SHOW_DURATION. Every
 * dismissal is reported to the OnHideListener.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 底部提示条，显示一段时间后自动隐藏并通知监听者
 */
public class SnackBar extends BaseDialog {

    /**
     * Milliseconds from show until the bar is dismissed.
     */
    private static final long SHOW_DURATION = 2000;

    private OnHideListener mOnHideListener;

    public SnackBar(Activity activity, String msg) {
        super(activity);
        TextView tvMsg = new TextView(activity);
        tvMsg.setText(msg);
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setBackgroundColor(0xCC333333);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setPadding(20, 30, 20, 30);
        setContentView(tvMsg);
        // Runs on every dismissal, timed or not, and reads the listener field at that moment, so
        // setOnhideListener may be called after construction.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
            }
        });
    }

    public void setOnhideListener(OnHideListener listener) {
        mOnHideListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Gravity and size are set after super.show(); clearing FLAG_DIM_BEHIND keeps the screen
        // behind from being darkened.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bar may already be gone when this runs, so dismiss is called only if it is
                // still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_DURATION);
    }

    public interface OnHideListener {
        void onHide();
    }
}
