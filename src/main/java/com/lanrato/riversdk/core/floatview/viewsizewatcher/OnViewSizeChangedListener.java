package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

public interface OnViewSizeChangedListener {

    /**
     * @param v      the watched view
     * @param width  its new width
     * @param height its new height
     */
    void onViewSizeChanged(View v, int width, int height);
}
