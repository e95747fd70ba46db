/*
 * Builds a floating logo view: an icon with a small red-dot badge, made through its Builder from a
 * FloatLogoParams that supplies drawable names, an optional image URL and sizes. Both images sit
 * in one inner FrameLayout so show and hide act on them together, and refresh flips the inner
 * layout and the badge between the left and right edges. setState swaps the icon between its
 * normal image and the drawables named for the left-hidden and right-hidden states.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

public class FloatLogo extends FrameLayout {

    private Context mContext;

    private ImageView mSuspendIv;
    private ImageView mRedPointIv;

    private FloatLogoParams  mFloatLogoParams;

    private FrameLayout mRootView;

    /**
     * Side values accepted by refresh; any other value leaves the layout gravities as they were.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * Private, so instances come only from Builder.build.
     */
    private FloatLogo(Context context,FloatLogoParams params){
        super(context);
        mContext = context;
        mFloatLogoParams = params;
        initView();
    }

    private void initView(){
        // Width and height both come from getLogoParams, so the outer view is square.
        ViewGroup.LayoutParams parent_params = new FrameLayout.LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()));
        setLayoutParams(parent_params);

        //添加根布局
        mRootView = new FrameLayout(mContext);
        ViewGroup.LayoutParams rootView_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(rootView_params);
        addView(mRootView);

        //add 悬浮图标
        mSuspendIv = new ImageView(mContext);
        FrameLayout.LayoutParams logo_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logo_params.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(logo_params);
        // Called only after mSuspendIv exists, since setNormalLogoRes does nothing while it is
        // null.
        setNormalLogoRes();
        mSuspendIv.setVisibility(VISIBLE);
        mRootView.addView(mSuspendIv);

        //add 红点
        mRedPointIv = new ImageView(mContext);
        // The badge is square, sized from getRedPointParams, and sits at the top-right with the
        // same margin on its top and right sides; refresh mirrors this for the right edge.
        FrameLayout.LayoutParams redPoint_params = new FrameLayout.LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams()));
        redPoint_params.gravity = Gravity.RIGHT | Gravity.TOP;
        redPoint_params.setMargins(0, DisPlayUtil.toDp(mContext,mFloatLogoParams.getRedPointMargin()), DisPlayUtil.toDp(mContext,mFloatLogoParams.getRedPointMargin()),0);
        mRedPointIv.setLayoutParams(redPoint_params);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    /**
     * A null bitmap is ignored; returns this so calls can be chained.
     */
    public FloatLogo setBitmap(Bitmap bitmap){
        if (bitmap != null && mSuspendIv != null){
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    public void setNormalLogoRes(){
        if (mSuspendIv != null){
            // With a non-empty URL the image loads through Glide, and the named drawable serves as
            // placeholder while loading, on error and when the model is null; with no URL that
            // drawable is shown directly.
            if (StringVerifyUtil.isNotEmpty(mFloatLogoParams.getLogoImgUrl())){
                int default_res = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(default_res)
                        .error(default_res)
                        .fallback(default_res)
                        .centerCrop()
                        .fitCenter();

                Glide.with(mContext)
                        .load(mFloatLogoParams.getLogoImgUrl())
                        .apply(requestOptions)
                        .into(mSuspendIv);
            } else {
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext,mFloatLogoParams.getLogoResName()));
            }
        }
    }

    /**
     * 显示悬浮logo
     */
    public void show(){
        // Sets both this view and the inner container, since hide sets both to GONE.
        setVisibility(VISIBLE);
        if (mRootView != null){
            mRootView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏悬浮logo
     */
    public void hide(){
        setVisibility(GONE);
        if (mRootView != null){
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * Shown by default after construction; hiding uses GONE, so the badge takes no space.
     */
    public void setRedPointState(boolean isShow){
        if (mRedPointIv != null){
            if (isShow){
                mRedPointIv.setVisibility(View.VISIBLE);
            } else {
                mRedPointIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更改logo图片
     *
     */
    public void setState(int state){
        if (mSuspendIv != null){
            // Values other than HIDE_LEFT and HIDE_RIGHT, including unknown ones, fall back to the
            // normal logo, which reloads the URL image when one is set.
            switch (state){
                case State.NORMAL:
                    setNormalLogoRes();
                    break;
                //左滑隐藏
                case State.HIDE_LEFT:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                    break;
                //右滑隐藏
                case State.HIDE_RIGHT:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                    break;
                default:
                    setNormalLogoRes();
                    break;
            }
        }
    }

    public FloatLogoParams getParams(){
        return mFloatLogoParams;
    }

    /**
     * 更新logo布局参数
     * @param position
     */
    public void refresh(int position){
        // Changes the existing params objects in place and reapplies them so the views are laid
        // out again. For RIGHT, the content aligns right and the badge moves to the top-left with
        // left and top margins; LEFT restores the top-right position with top and right margins.
        FrameLayout.LayoutParams root_params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams redPoint_params = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        int margin = DisPlayUtil.toDp(mContext,mFloatLogoParams.getRedPointMargin());
        if (position == RIGHT){
            root_params.gravity = Gravity.RIGHT;
            redPoint_params.gravity = Gravity.LEFT | Gravity.TOP;
            redPoint_params.setMargins(margin, margin,0,0);
        } else if (position == LEFT){
            root_params.gravity = Gravity.LEFT;
            redPoint_params.gravity = Gravity.RIGHT | Gravity.TOP;
            redPoint_params.setMargins(0, margin, margin,0);
        }
        mRootView.setLayoutParams(root_params);
        mRedPointIv.setLayoutParams(redPoint_params);
    }

    //悬浮图标状态
    public static final class State{
        /**
         * Values accepted by setState.
         */
        public static final int NORMAL = 1;//正常
        public static final int HIDE_LEFT = 2;       //左滑隐藏
        public static final int HIDE_RIGHT = 3;       //右滑隐藏
    }

    //负责View建造过程
   public static final class Builder {

       /**
        * Each Builder has its own params, which the FloatLogo it builds keeps.
        */
       private FloatLogoParams floatLogoParams = new FloatLogoParams();

        public Builder setLogoResName(String logoResName) {
            floatLogoParams.setLogoResName(logoResName);
            return this;
        }

        public Builder setLogoImgUrl(String logoUrl) {
            floatLogoParams.setLogoImgUrl(logoUrl);
            return this;
        }

        public Builder setLogoParams(int logoParams) {
            floatLogoParams.setLogoParams(logoParams);
            return this;
        }

        public Builder setRedPointPicResName(String redPointPicResName) {
            floatLogoParams.setRedPointPicResName(redPointPicResName);
            return this;
        }

        public Builder setRedPointParams(int redPointParams) {
            floatLogoParams.setRedPointParams(redPointParams);
            return this;
        }

        public Builder setRedPointMargin(int redPointMargin) {
            floatLogoParams.setRedPointMargin(redPointMargin);
            return this;
        }

        public Builder setHideLeftLogoResName(String hideLeftLogoResName) {
            floatLogoParams.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightLogoResName) {
            floatLogoParams.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }

        /**
         * Every call passes the same params object, so two logos built from one Builder share it,
         * and setters called after build change what getParams returns.
         */
        public FloatLogo build(Context context) {
            return new FloatLogo(context,floatLogoParams);
        }
    }
}
