/*
 * Draws one sector of a circular float menu as a dark ring segment between one third of the radius
 * and the full radius, and places an inflated icon, label and red-dot view at the middle of that
 * segment. The constructor stores the geometry, builds the two bounding ovals and inflates the
 * content. onDraw paints the segment through an offscreen layer, and onLayout positions the single
 * child along the segment's bisector. updatePosition replaces the center and angles, rebuilds the
 * ovals and requests a new layout, while the radius stays fixed.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

public class MenuItemView extends FrameLayout {

    /**
     * Tag placed on the red-dot image; this view itself is tagged with the function name instead.
     */
    public static final String RED_POINT = "RED_POINT";

    /**
     * Alpha values out of 255 for the outer circle outline, the sector outline and the sector
     * fill; for example 178 gives the black fill about 70 percent opacity.
     */
    public static final int OUTSIDE_CIRCLE_ALPHA = 26;
    public static final int STROKE_ALPHA = 10;
    public static final int CONTENT_ALPHA = 178;

    private MenuFunctionInfo mMenuFunctionInfo;

    private Paint mPaint;
    private RectF mOval;// 外扇形边界
    private RectF mInsideOval;// 内扇形边界

    /**
     * Center of the whole menu circle in this view's own coordinates, so the view must be large
     * enough to hold the outer oval for the sector to show in full.
     */
    private float mCenterX;
    private float mCenterY;

    private float mRadius = 0f;

    // 起始角度，-90 为正上方，逆时针为负。
    private float mStartAngle = 0f;
    // 扇形扫过的角度
    private float mSweepAngle = 0f;

    public final static String TAG = "MenuItem";

    public MenuItemView(Context context, float radius, float centerX, float centerY,
                        float startAngle, float sweepAngle, MenuFunctionInfo functionInfo) {
        super(context);
        setPadding(0, 0, 0, 0);
        // ViewGroups skip onDraw by default; without this call the sector would never be painted.
        setWillNotDraw(false);
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        mMenuFunctionInfo = functionInfo;
        // The fields must be assigned first because init builds the ovals from the radius and
        // center.
        init(context);
        initView(functionInfo);
    }

    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The outer bounds span the full radius and the inner bounds one third of it; with radius
        // 300 and center (400, 400) they are (100,100,700,700) and (300,300,500,500).
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius,
                mCenterX + mRadius, mCenterY + mRadius);
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3,
                mCenterX + mRadius / 3, mCenterY + mRadius / 3);
    }

    private void initView(MenuFunctionInfo functionInfo) {
        // With null info no child is added, so onLayout does nothing and only the sector is drawn.
        if (functionInfo != null) {
            // Inflated with no parent, then added at the end as this view's only child, which
            // onLayout positions.
            ViewGroup menuItemView = (ViewGroup) View.inflate(getContext(), ResourceUtils
                    .getLayoutId(getContext(), "a1_floatview_circle_menu_item"), null);
            ImageView ivRedPoint = menuItemView.findViewById(ResourceUtils
                    .getResourceId(getContext(), "iv_red_point"));
            ivRedPoint.setTag(RED_POINT);
            ImageView ivIcon = menuItemView.findViewById(ResourceUtils
                    .getResourceId(getContext(), "iv_icon"));
            TextView tvName = menuItemView.findViewById(ResourceUtils
                    .getResourceId(getContext(), "tv_name"));

            setMenuIconRes(ivIcon, functionInfo.getFUNCTION_ICON());
            tvName.setText(functionInfo.getFUNCTION_NAME());
            // Comparing from the literal keeps a null flag from throwing; any value other than "1"
            // hides the dot.
            boolean isShowRedPoint = "1".equals(functionInfo.getHAS_RED_POINT());
            if (isShowRedPoint) {
                ivRedPoint.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space reserved in the inflated
                // layout.
                ivRedPoint.setVisibility(View.INVISIBLE);
            }
            setTag(functionInfo.getFUNCTION_NAME());
            addView(menuItemView);
        }
    }

    private void setMenuIconRes(ImageView iv, String resStr) {
        if (iv != null) {
            // The default drawable is used for an empty icon string and, through the Glide
            // options, while loading, on failure and for a null model.
            int defaultRes = ResourceUtils.getDrawableId(getContext(),
                    "a1_sdk_floatview_user");
            if (StringVerifyUtil.isNotEmpty(resStr)) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(defaultRes)   //正在请求
                        .error(defaultRes)         //请求失败
                        .fallback(defaultRes)      //为null
                        .centerCrop()
                        .fitCenter();
                Glide.with(getContext())
                        .load(resStr)
                        .apply(requestOptions)
                        .into(iv);
            } else {
                iv.setImageResource(defaultRes);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is taken straight from the specs whatever their mode, so the item fills the
        // space its parent offers; the children are measured so onLayout can read their sizes.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The offscreen layer confines the CLEAR step in drawArc to this layer, so it erases
            // only the sector just drawn and not pixels beneath the view.
            int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            drawArc(canvas);
            canvas.restoreToCount(sc);
        }
    }

    private void drawArc(Canvas canvas) {
        canvas.save();
        // setColor resets alpha, so each setAlpha has to come after its setColor.
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        // Erasing the inner sector, widened by the 3-pixel stroke, turns the filled sector into a
        // ring segment.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(3);
        mPaint.setAlpha(10);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint);
        // Reset here so the following outline draws normally instead of clearing.
        mPaint.setXfermode(null);

        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(OUTSIDE_CIRCLE_ALPHA);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        // Draws a full circle outline, not just this sector's arc; it is inset by 2 so the 5-pixel
        // stroke stays mostly inside the outer oval.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - 2, mPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childrenCount = getChildCount();
        if (childrenCount > 0 && mRadius > 0) {
            // Only the first child is positioned.
            View child = getChildAt(0);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // The child is centered on the bisector at 2.15/3 (about 0.72) of the radius, between
            // the inner cut and the rim. With radius 300, start -90 and sweep 60, midAngle is -60
            // and the distance is 215, so the child's center sits about 107 right of and 186 above
            // the menu center; a 100 by 80 child then extends 50 and 40 to either side.
            float midAngle = mStartAngle + mSweepAngle / 2f;
            double centerAngleX = mCenterX + mRadius / 3f * 2.15 * Math.cos(midAngle * Math.PI / 180);
            double centerAngleY = mCenterY + mRadius / 3f * 2.15 * Math.sin(midAngle * Math.PI / 180);
            int left = (int) centerAngleX - width / 2;
            int right = (int) centerAngleX + width / 2;
            int top = (int) centerAngleY - height / 2;
            int bottom = (int) centerAngleY + height / 2;
            child.layout(left, top, right, bottom);
        }
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public float getSweepAngle() {
        return mSweepAngle;
    }

    public MenuFunctionInfo getMenuFunctionInfo() {
        return mMenuFunctionInfo;
    }

    public void updatePosition(float centerX, float centerY, float startAngle, float sweepAngle) {
        LogHelper.i(TAG, "updatePosition startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        mCenterX = centerX;
        mCenterY = centerY;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;
        // The radius is kept, so only the ovals' positions change; requestLayout makes onLayout
        // move the child to the new bisector.
        mOval = new RectF(mCenterX - mRadius, mCenterY - mRadius,
                mCenterX + mRadius, mCenterY + mRadius);
        mInsideOval = new RectF(mCenterX - mRadius / 3, mCenterY - mRadius / 3,
                mCenterX + mRadius / 3, mCenterY + mRadius / 3);
        requestLayout();
    }
}
