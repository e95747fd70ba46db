/*
 * Full-width drop target inflated from a layout resource. FloatView shows it while the logo is
 * dragged and tests drops against the inner rl_content area's measured width and the bar's
 * measured height, switching that area's background while the logo is over it.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

public class HiddenBar extends FrameLayout{

    private View mHiddenArea;

    public HiddenBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context, "a1_sdk_floatview_hidden_bar"), null);
        mHiddenArea = rootView.findViewById(ResourceUtils.getResourceId(context, "rl_content"));
        addView(rootView);
    }

    public int getHiddenAreaWidth() {
        return mHiddenArea != null ? mHiddenArea.getMeasuredWidth() : 0;
    }

    public int getHiddenAreaHeight() {
        // Uses the whole bar's height, not the inner area's.
        return getMeasuredHeight();
    }

    public void showBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_hidden_area_bg"));
        }
    }


    public void hideBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
