/*
 * Watches one view's global layout passes and calls the listener only when the width or height
 * differs from the last recorded size. setup records the starting size and registers with the view
 * tree observer; dispose unregisters and drops the listener, so the two calls belong in pairs.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the new size of a view each time a layout pass changes it, for example when the
 * navigation bar is shown or hidden.
 */
public class ViewSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mView;
    private OnViewSizeChangedListener mListener;
    private int mWidth;
    private int mHeight;

    public ViewSizeWatcher(View view) {
        mView = view;
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        mListener = listener;
    }

    public void setup() {
        // Taking the baseline here means a layout pass that keeps the setup size reports nothing;
        // a view not yet laid out gives a 0 x 0 baseline, so its first real layout is reported.
        mWidth = mView.getWidth();
        mHeight = mView.getHeight();
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void dispose() {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mListener = null;
    }

    @Override
    public void onGlobalLayout() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            if (mListener != null) {
                mListener.onViewSizeChanged(mView, width, height);
            }
        }
    }
}
