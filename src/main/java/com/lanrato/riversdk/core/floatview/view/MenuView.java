/*
 * Holds floating-menu entries: it inflates a menu layout and appends one inflated item per
 * addMenuChild call, each with an icon loaded by URL, a name and an optional red-dot badge.
 * Clicking an item clears its badge and then passes the item view to the OnMenuItemClickListener,
 * which can read the name from the item's tag.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * floatview circle menu view
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    public final static String TAG = MenuView.class.getSimpleName();
    /**
     * Tag placed on each item's badge view so onClick can find it with findViewWithTag.
     */
    public static final String RED_POINT = "RED_POINT";

    private Context         mContext;
    private ViewGroup       mContentView;
    private OnMenuItemClickListener mListener;

    public MenuView(Context context, OnMenuItemClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        initView();
    }

    private void initView() {
        mContentView = (ViewGroup) View.inflate(mContext,ResourceUtils.getLayoutId(mContext,"a1_floatview_circle_menu"),null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mContentView);
        setLayoutParams(params);
    }

    /**
     * 用于添加菜单子项
     */
    public void addMenuChild(String url, String tag, boolean isAddedRP) {
        LogHelper.i(TAG,"addMenuChild url = " + url + " tag = " + tag + " isAddedRP = " + isAddedRP);
        if (mContentView != null) {
            // Items are appended in call order, and names are not checked, so equal names give
            // items that the listener cannot tell apart by tag.
            mContentView.addView(buildMenuItem(url,tag, isAddedRP));
            mContentView.invalidate();
            this.invalidate();
        }
    }

    /**
     * 创建菜单项
     *
     * @param url
     * @param tag
     * @param isAddRedPoint
     */
    private View buildMenuItem(String url,String tag, boolean isAddRedPoint) {
        // The item layout must contain views named iv_red_point, iv_icon and tv_name, looked up by
        // name at run time.
        ViewGroup menuItem = (ViewGroup) View.inflate(mContext,ResourceUtils.getLayoutId(mContext,"a1_floatview_circle_menu_item"),null);
        ImageView iv_red_point = menuItem.findViewById(ResourceUtils.getResourceId(mContext,"iv_red_point"));
        iv_red_point.setTag(RED_POINT);
        ImageView iv_icon = menuItem.findViewById(ResourceUtils.getResourceId(mContext,"iv_icon"));
        TextView tv_name = menuItem.findViewById(ResourceUtils.getResourceId(mContext,"tv_name"));
        Glide.with(mContext)
                .load(url)
                .into(iv_icon);
        tv_name.setText(tag);
        if (isAddRedPoint){
            iv_red_point.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so items with and without a
            // badge lay out alike.
            iv_red_point.setVisibility(View.INVISIBLE);
        }
        menuItem.setTag(tag);
        menuItem.setOnClickListener(this);
        return menuItem;
    }

    /**
     * @return Menu子项的个数
     */
    public int getMenuItemCount() {
        // Counts every child of the content view, which includes any children the menu layout
        // itself defines as well as added items.
        return mContentView.getChildCount();
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
    }

    private void setRedPointState(View view){
        // Only a ViewGroup item is searched; a badge already hidden is left alone, and nothing in
        // this class shows it again once cleared.
        if (view != null && view instanceof ViewGroup){//只处理菜单项ViewGroup
            View red_point = ((ViewGroup)view).findViewWithTag(RED_POINT);
            if (red_point != null && red_point.getVisibility() == VISIBLE){
                red_point.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The badge is cleared before the listener runs, so the listener sees the item without it.
        setRedPointState(v);
        if (mListener != null) {
            mListener.onMenuItemClick(v);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v);
    }

}
