/*
 * Builds a circular floating menu: a container of MenuItemView sectors arranged in a ring, a
 * translucent CloseViewBG disc and a close button placed at the ring's centre. addMenuItem fills
 * the ring once, padding it with empty placeholder sectors, and updatePosition then recomputes the
 * centre, base angle and every sector for the chosen side. show and hide fade the sectors in or
 * out in a staggered way. A release is mapped back to a sector by angle in whichSector and
 * selectArea, and reported through OnMenuItemClickListener. mRadius and OFFSET are static, so all
 * instances share them.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.List;

public class CircleMenu extends FrameLayout implements View.OnClickListener {
	public static final String TAG = "CircleMenu";
	/**
	 * Rewritten by getSweepAngle to 6 or 8, and buildMenu pads the ring up to this many sectors.
	 */
	private int MENU_ITEM_MAX_SIZE = 8; // 最多8個menu item
	/**
	 * Starts at 45 (360 / 8 with integer division). It is recomputed in addMenuItem and
	 * updateMenuItemView.
	 */
	private float SWEEP_ANGLE = 360 / MENU_ITEM_MAX_SIZE; // 每個選單區分範圍攻擊
	/**
	 * Base angle in degrees: 270 for the left side, or the current SWEEP_ANGLE for any other side
	 * (see updateOffetAngle).
	 */
	private static float OFFSET = 270; // 偏移角度
	public static float mRadius = -1; // 半徑
	private float mCenterX = 0; // 中心x
	private float mCenterY = 0;// 中心y
	/**
	 * Also read by whichSector to choose how the touch angle is wrapped.
	 */
	private int mPosition = 1; // menu展開位置, 1為左側

	private FrameLayout mMenuItemContainer; // 容器，裝這menu item
	private List<MenuFunctionInfo> mMenuInfoArrayList;
	private OnMenuItemClickListener mListener;
	private OnMenuStateChangeListener mMenuStateChangeListener;

	private ImageView mCloseView; // 关闭
	private CloseViewBG mCloseViewBG;
	public static final String CLOSE = "CLOSE";
	public static final String CLOSE_BG = "CLOSE_BG";
	public static final String RED_POINT = "RED_POINT";
	public static final String MENU_CONTAINER = "MENU_CONTAINER";

	public CircleMenu(Context context, float radius) {
		super(context);
		setPadding(0, 0, 0, 0);
		setWillNotDraw(false);

		this.mRadius = radius;
		// At this point the view is not yet measured, so the centre starts at (0, 0) until
		// updatePosition runs.
		initCenterPosition(1);
		init();
	}

	private void init() {
		mMenuItemContainer = new FrameLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mMenuItemContainer.setLayoutParams(lp); // 設置佈局參數
		mMenuItemContainer.setTag(MENU_CONTAINER);
		mMenuItemContainer.setVisibility(View.GONE);
		this.setVisibility(View.VISIBLE);

		// Child order is container, then background, then close button, so the close button draws
		// on top of the sectors.
		this.addView(mMenuItemContainer);

		addCloseBG(getContext());
		addClose(getContext());
	}

	private void addClose(Context context) {
		mCloseView = new ImageView(context);
		mCloseView.setImageResource(ResourceUtils.getDrawableId(context, "a1_sdk_floatview_close"));
		mCloseView.setTag(CLOSE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisPlayUtil.toDp(context, 50), DisPlayUtil.toDp(context, 50));
		mCloseView.setLayoutParams(lp);
		mCloseView.setOnClickListener(this);
		this.addView(mCloseView);
		this.setVisibility(View.GONE);
		invalidate();
	}

	private void addCloseBG(Context context) {
		mCloseViewBG = new CloseViewBG(context, mRadius / 3, mCenterX, mCenterY);
		mCloseViewBG.setTag(CLOSE_BG);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloseViewBG.setLayoutParams(lp);
		mCloseViewBG.invalidate();
		this.addView(mCloseViewBG);
		this.setVisibility(View.GONE);
		invalidate();
	}

    private void initCenterPosition(int position){
        int half_width = this.getMeasuredWidth()/2;
        int half_height = this.getMeasuredHeight()/2;
        if(position == 1) {
            // Integer maths: a measured width of 200 gives half_width 100 and mCenterX 33, and any
            // other side gives 200 - 33 = 167.
            mCenterX = half_width/3;
        } else {
            mCenterX = half_width*2 - half_width/3;
        }
        mCenterY = half_height;

    }


	/**
	 * 測量
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);// 測量模式
		int width = MeasureSpec.getSize(widthMeasureSpec);// 对应模式下的测量值

		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// With a radius of 150, wrap_content gives a width of 200 and a height of 310. If neither
		// dimension is wrap_content, the size from super is kept.
		int wrapWidth = Math.round(mRadius + mRadius/3);
		int wrapHeight = Math.round(mRadius) * 2 + 10;

		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(wrapWidth, wrapHeight);
		} else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(wrapWidth, height);
		} else if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(width, wrapHeight);
		}
	}

	private int getDefaultWidth() {
		int width =  Math.round(mRadius + mRadius/3);
		if(mMenuInfoArrayList != null && mMenuInfoArrayList.size() <= 3) {
			width = Math.round(mRadius);
		}
		return width;
	}

	private int getDefaultHeight() {
		return Math.round(mRadius) * 2 + 10;
	}

	/**
	 * 位置
	 * 
	 * @param changed
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// FrameLayout places the children first, then the close button is moved so that it is
		// centred on (mCenterX, mCenterY).
		super.onLayout(changed, l, t, r, b);
		// 获取子View个数
		int childCount = this.getChildCount();

		if (childCount < 1) {
			return;
		}

		// 关闭按钮置于中心
		View close = findViewWithTag(CLOSE);

		if (close != null && close.getVisibility() != View.GONE) {
			int childW = close.getMeasuredWidth();
			int childH = close.getMeasuredHeight();

			int cRight = (int) mCenterX + childW / 2;
			int cLeft = (int) mCenterX - childW / 2;
			int cTop = (int) mCenterY - childH / 2;
			int cBottom = (int) mCenterY + childH / 2;
			close.layout(cLeft, cTop, cRight, cBottom);
		}
	}

	/**
	 * Children are appended to the container, and any sectors already there are kept.
	 */
	public void addMenuItem(List<MenuFunctionInfo> infos) {
		if (infos != null && infos.size() > 0) {
			mMenuInfoArrayList = infos;
			int size = mMenuInfoArrayList.size();
			SWEEP_ANGLE = getSweepAngle(size);
			// With four or more items, the ring is rotated back by half a sector.
			if(size >= 4) {
				buildMenu(infos, SWEEP_ANGLE/2);
			} else {
				buildMenu(infos, 0);
			}
		}
	}

	private int getSweepAngle(int size) {
		// 5個以上分8格, 否則分6格
		if (size >= 5) {
			MENU_ITEM_MAX_SIZE = 8;
		} else {
			MENU_ITEM_MAX_SIZE = 6;
		}
		return 360 / MENU_ITEM_MAX_SIZE;
	}
	
	/**
	 * Layout is one leading placeholder, then one sector per item, then placeholders up to
	 * MENU_ITEM_MAX_SIZE. For 3 items (6 slots of 60°, OFFSET 270, no shift) the start angles are
	 * 210 (placeholder), then 270, 330 and 390 (items), then 450 and 510 (placeholders).
	 */
	private void buildMenu(List<MenuFunctionInfo> infos, float offet) {
	    //永远加入一个占位icon
        float startAngle = OFFSET - SWEEP_ANGLE;
        View view = buildMenuItemView(startAngle - offet, SWEEP_ANGLE, null);
        mMenuItemContainer.addView(view);

        startAngle += SWEEP_ANGLE;
        // 添加菜单
        for (int i = 0; i < infos.size(); i++) {
            MenuFunctionInfo info = infos.get(i);
            view = buildMenuItemView(startAngle - offet,SWEEP_ANGLE, info);
            // 层级 4  3   2 1越往下越在上层
            mMenuItemContainer.addView(view);
            startAngle += SWEEP_ANGLE;
        }

        // This is negative, so no padding is added, when the items plus the leading placeholder
        // exceed the slot count (for example 8 items give 9 children).
        int posCount = MENU_ITEM_MAX_SIZE - mMenuItemContainer.getChildCount();
        for (int i = 0; i < posCount; i++) {
            view = buildMenuItemView(startAngle - offet, SWEEP_ANGLE, null);
            mMenuItemContainer.addView(view);

            startAngle += SWEEP_ANGLE;
        }
        requestLayout();
    }
	

	/**
	 * 建立菜單Item佈局
	 * 
	 * @param startAngle
	 *            開始角度
	 * @param sweepAngle
	 *            區域
	 * @param menuFunctionInfo
	 *            資訊
	 * @return
	 */
	private View buildMenuItemView(float startAngle, float sweepAngle,
			MenuFunctionInfo menuFunctionInfo) {

		LogHelper.i(TAG, 
			  "buildMenuItem name=" + ((menuFunctionInfo == null) ? "null" : menuFunctionInfo.getFUNCTION_NAME()) 
		   + " startAngle=" + startAngle
		   + " sweepAngle=" + sweepAngle);

		MenuItemView menuItemView = new MenuItemView(getContext(), mRadius, mCenterX,
				mCenterY, startAngle, sweepAngle, menuFunctionInfo);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuItemView.setLayoutParams(lp);

		return menuItemView;
	}

	/**
	 * 依回傳menu Item數量
	 * 
	 * @return
	 */
	public int getMenuItemCount() {
		return (mMenuInfoArrayList != null && mMenuInfoArrayList.size() > 0) ? mMenuInfoArrayList.size() : 0;
	}

	/**
	 * 顯示
	 */
	public void show() {
		showMenu();
	}

	/**
	 * 隱藏
	 */
	public void hide() {
		hideMenu();
	}

	/**
	 * 紅點狀態請求
	 * 
	 * @param menuFunctionInfo
	 */
	public void setRedPointState(MenuFunctionInfo menuFunctionInfo) {
		if (menuFunctionInfo != null) {
			// Items are found by their function name used as a tag. A value of "1" shows the dot,
			// and anything else makes it INVISIBLE, so its space is kept.
			View view = mMenuItemContainer.findViewWithTag(menuFunctionInfo.getFUNCTION_NAME());
			if (view != null && view instanceof ViewGroup) {
				View red_point = ((ViewGroup) view).findViewWithTag(RED_POINT);
				boolean hasRedPoint = "1".equals(menuFunctionInfo.getHAS_RED_POINT());
				if (hasRedPoint) {
					red_point.setVisibility(View.VISIBLE);
				} else {
					red_point.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * 更新menu方向
	 * @param position
	 */
	public void updatePosition(int position) {
	    // Order matters here: the centre must be set before the sectors are rebuilt from it, and
	    // mPosition is saved for the touch mapping in whichSector.
	    initCenterPosition(position);
	    updateOffetAngle(position);
        updateMenuItemView(position);
        if (mCloseViewBG != null) {
            mCloseViewBG.updatePisition(mCenterX, mCenterY);
        }
        mPosition = position;
        requestLayout();
        
	}

	private void updateOffetAngle(int position) {
		if (position == 1) {
			OFFSET = 270;
		} else {
			// Uses SWEEP_ANGLE as it stands before updateMenuItemView recomputes it from the item
			// count.
			OFFSET = SWEEP_ANGLE;
		}
	}

	private void updateMenuItemView(int position) {
		int count = mMenuItemContainer.getChildCount();
		LogHelper.i(TAG, "updateMenuItemView count=" + count);
		MenuItemView child = null;
		int menuItemCount = mMenuInfoArrayList == null ? 0 : mMenuInfoArrayList.size();
		SWEEP_ANGLE = getSweepAngle(menuItemCount);
		LogHelper.i(TAG, "updateMenuItemView SWEEP_ANGLE=" + SWEEP_ANGLE);
		float startAngle = OFFSET - SWEEP_ANGLE;
		boolean isNeedCutItemHalfInY = false;

		boolean isNeedCutItemHalfInX = false;
		
		LogHelper.i(TAG, "updateMenuItemView startAngle=" + startAngle);
		// On the left side, children are visited in order. On any other side they are visited in
		// reverse, which mirrors the ring. Only one of the two flags can become true per call.
		// Example for 3 items on the right: OFFSET 60 and sweep 60 give a start of 0. The flag is
		// true, so the last child gets -30, the next one 30, and so on.
		for (int i = 0; i < count; i++) {
			if (position == 1) {
				isNeedCutItemHalfInY = (getMenuItemCount() >= 4);
				child = (MenuItemView) mMenuItemContainer.getChildAt(i);
			} else {
				isNeedCutItemHalfInX = !(getMenuItemCount() == 4);
				child = (MenuItemView) mMenuItemContainer.getChildAt(count - 1 - i);
			}
			if (isNeedCutItemHalfInY || isNeedCutItemHalfInX) {
			    child.updatePosition(mCenterX, mCenterY, startAngle - SWEEP_ANGLE / 2, SWEEP_ANGLE);
			} else {
			    child.updatePosition(mCenterX, mCenterY, startAngle, SWEEP_ANGLE);
			}
			startAngle += SWEEP_ANGLE;
		}
    }

	@Override
	public void onClick(View v) {
		// 点击关闭
		if (mListener != null && v.equals(mCloseView)) {
			// Reports the close button under its tag "CLOSE" with no menu info.
			mListener.onMenuItemClick(mCloseView.getTag().toString(), null);
		}
	}

	/**
	 * 顯示
	 */
	private void showMenu() {
		if(mMenuStateChangeListener != null) {
			mMenuStateChangeListener.onMenushow();
		}
		this.setVisibility(View.VISIBLE);
		mCloseView.setVisibility(View.VISIBLE);
		mCloseViewBG.setVisibility(View.VISIBLE);
		mMenuItemContainer.setVisibility(View.VISIBLE);
        
		int count = mMenuItemContainer.getChildCount();
		View childView = null;
		AlphaAnimation alphaAnimation = null;
		int timeOffet = 0;
		// Each sector fades in over 150 ms and starts 50 ms after the previous one. With 8 sectors
		// the last one ends at 500 ms. setFillAfter keeps them opaque afterwards.
		for (int i = 0; i < count; i++) {
			childView = mMenuItemContainer.getChildAt(i);
			alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(150);
			alphaAnimation.setStartOffset(timeOffet);
			childView.startAnimation(alphaAnimation);
			timeOffet += 50;
		}
	}

	private void hideMenu() {
		int count = mMenuItemContainer.getChildCount();
		View childView = null;
		AlphaAnimation alphaAnimation = null;
		int timeOffet = 0;
		// This runs in reverse, so child 0 starts last at (count-1)*50 ms. Its end listener hides
		// everything and fires onMenuHide. With no children there is nothing to fade, so the menu
		// hides at once.
		if (count == 0) {
			setVisibility(View.GONE);
			if (mMenuStateChangeListener != null) {
				mMenuStateChangeListener.onMenuHide();
			}
		}
		// The view stays visible and touchable until the final animation's end listener runs.
		for (int i = count; i > 0; i--) {
			childView = mMenuItemContainer.getChildAt(i - 1);
			alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(150);
			alphaAnimation.setStartOffset(timeOffet);
			//処理隱藏
            if (i == 1) {
                alphaAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                setVisibility(View.GONE);
        						mMenuItemContainer.setVisibility(View.GONE);
        						mCloseView.setVisibility(View.GONE);
        						mCloseViewBG.setVisibility(View.GONE);
                                if (mMenuStateChangeListener != null) {
                                	mMenuStateChangeListener.onMenuHide();
                                }
                            }
                        });
            }
			
			childView.startAnimation(alphaAnimation);
			timeOffet += 50;
		}
	}

	/**
	 * 處理使用者點擊動作
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: // 鬆開按著
			// 鬆開的時候去誰在哪個區域點到
			MenuFunctionInfo menuFunctionInfo = whichSector(event.getX() - mCenterX, event.getY() - mCenterY);
			if(menuFunctionInfo != null && mListener != null) {
				mListener.onMenuItemClick(menuFunctionInfo.getFUNCTION_NAME(),menuFunctionInfo);
			}
		    
			break;
		}
		// Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP arrive
		// here.
		return true;
	}

	private MenuFunctionInfo whichSector(double x, double y) {
		// 算出角度
		double radian = Math.atan2(y, x);
		// atan2 gives -180 to 180 degrees, measured clockwise on screen because y grows downward.
		// Example: a touch straight above the centre gives -90.
		float arg = Math.round((radian / Math.PI * 180));

		if (mPosition == 1) {
			// On the left side, adding 360 to every value maps it into 180 to 540, which matches
			// sector angles that start near 210. The -90 example becomes 270, which is the first
			// item when there are 3 items.
			arg = arg + 360;
		} else if (arg < 0) {
			arg = arg + 360;
		}
		LogHelper.i(TAG, "whichSector arg=" + arg);
		return selectArea(arg);
	}

	private MenuFunctionInfo selectArea(float arg) {
		MenuFunctionInfo selectFunctionInfo = null;
		int count = mMenuItemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			MenuItemView menuItemView = (MenuItemView) mMenuItemContainer.getChildAt(i);
			float startAngle = menuItemView.getStartAngle(); // 開始角度
			float endAngle = startAngle + menuItemView.getSweepAngle(); // 結束角度
			// Uses half-open ranges, and the first match wins. Placeholder sectors carry null
			// info, so a release on them reports nothing.
			if (arg >= startAngle && arg < endAngle) {
				selectFunctionInfo = menuItemView.getMenuFunctionInfo();
				break;
			}
		}
		
		return selectFunctionInfo;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		// A null listener is ignored, so a listener once set cannot be cleared this way.
		if (listener != null) {
			mListener = listener;
		}
	}
	
	public void setMenuStateChangeListener(OnMenuStateChangeListener menuStateChangeListener) {
		this.mMenuStateChangeListener = menuStateChangeListener;
	}

}
