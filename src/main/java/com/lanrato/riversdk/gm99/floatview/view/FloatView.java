/*
 * Keeps a draggable floating logo in its own window above the host activity, together with a
 * circular menu window and a full-width hidden-bar window, all added through SDKWindowManager by
 * the full constructor. Touch events drag the logo and snap it to the nearest side edge on
 * release. Dropping it inside the hidden bar's centred area hides it, while a tap toggles the
 * menu. A static Handler runs clingBoundaryRunnable after a delay so an idle logo tucks against
 * its edge, and touches, show, hide and menu events cancel or re-post that runnable. Screen size,
 * edge side and pending animation targets are kept in fields and recomputed on rotation or content
 * size changes.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.OnViewSizeChangedListener;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;

/**
 * Acts as its own size-watcher, menu-state and menu-click listener, so watcher and menu events
 * arrive in the methods below.
 */
public class FloatView extends FrameLayout implements OnViewSizeChangedListener, OnMenuStateChangeListener, OnMenuItemClickListener {

    public static final String TAG = FloatView.class.getSimpleName();
    private Activity mActivity;
    /**
     * 浮点View
     */
    private FloatLogo mFloatLogo;

    private CircleMenu mMenuView;
    private HiddenBar mHiddenBar;

    private SDKWindowManager mWindowManagerImpl;

    /**
     * 跟FloatingView相关的布局参数
     */
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Menu window parameters; x and y are set from the logo's position in updateMenuPosition and
     * onViewSizeChanged.
     */
    private WindowManager.LayoutParams mWMMenuViewParams;
    private WindowManager.LayoutParams mWMHiddenBarParams;
    /**
     * 浮点View的TouchEvent参数
     */
    private float mNowX;
    private float mNowY;

    /**
     * Is -1 until the first touch; ACTION_DOWN sets it, and a finished drag or off-spot release
     * resets it to 0.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;
    /**
     * Y values of the last moveLogo animation, kept so show and onMenuHide can animate the logo
     * back from end to start; -1 in either means no return is pending, and a drag clears both.
     */
    private int mMoveStartY = -1;
    private int mMoveEndY = -1;

    /**
     * 是否正在移动
     */
    private boolean mIsMove = false;
    /**
     * 是否粘贴边界
     */
    private boolean mIsCling = false;
    /**
     * 是否展开菜单
     */
    private boolean mIsShowMenu = false;

    /**
     * 浮点View 显示
     */
    private boolean mIsShowing = false;
    /**
     * 浮点View FunctionInfo
     */
    private FunctionInfo mFunctionInfo;

    /**
     * 屏幕实际尺寸
     */
    private int mScreenWidth;
    /**
     * Taken from the activity content view, or from the real screen size if that lookup throws;
     * these are the bounds for dragging, edge snapping and the hidden-area test.
     */
    private int mScreenHeigh;

    /**
     * 上一次屏幕宽度，方向转屏的时候使用
     */
    private int mPreScreenWidth = 0;

    /**
     * 当前FloatView显示在屏幕的位置：1为左边，2为右边，默认左边
     */
    private int mPosition = FloatLogo.LEFT;
    /**
     * Pixels the finger must travel on either axis from the down point, in view coordinates,
     * before a move counts as a drag.
     */
    private static final int MOVE_DISTANCE = 20;
    /**
     * A release this many pixels or more from the down point on either axis is not treated as a
     * tap.
     */
    private static final int UP_DISTANCE = 10;

    private FloatViewPresenter mPresenter;
    private ViewGroup mActivityContentView;
    private ViewSizeWatcher mWatcher;
    /**
     * Static and created when the class loads, so it binds to that thread's Looper and is shared
     * by every FloatView.
     */
    private static Handler handler = new Handler();

    /**
     * Overwritten in the full constructor with 110dp converted to pixels before the menu is built
     * with it; e.g. at density 2.0 this gives 220px.
     */
    public static float RADIUS = 100;//圆形菜单栏半径px
    private final static int TIME = 5000;//触发收缩的时间，单位毫秒
    /**
     * Chosen instead of TIME by timerAgain while the menu is showing.
     */
    private final static int LONG_TIME = 10000;//多出来的菜单触发收缩的时间，单位毫秒
    /**
     * 浮点View 停留边界触发收缩
     */
    protected Runnable clingBoundaryRunnable = new Runnable() {

        @Override
        public void run() {
            // Closes an open menu by making it GONE directly, then tucks the logo against its
            // edge.
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.setVisibility(View.GONE);
            }
            suspendClingBoundary();
        }
    };

    /**
     * Order matters: mFunctionInfo must be set before initLogo and initMenuData read its icon and
     * function list, and RADIUS before the menu is built. The view starts GONE, so nothing appears
     * until show().
     */
    public FloatView(Activity context, FunctionInfo functionInfo) {
        super(context);
        LogHelper.e(TAG, "FloatView functionInfo=" + (functionInfo == null ? "null" : functionInfo.toString()));
        mActivity = context;
        mFunctionInfo = functionInfo;
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        mPresenter = new FloatViewPresenter();
        initView();
        getSreenSize();
        addView2WindowManager();
    }

    /**
     * Builds only the FrameLayout; window parameters, logo, menu, presenter and screen size stay
     * unset.
     */
    public FloatView(Activity context) {
        super(context);
    }

    private void initView() {
        setVisibility(GONE);
    }

    private void getSreenSize() {
        try {
            // Reads the content view's current size, which is 0 before layout; any exception falls
            // back to the real screen size.
            mActivityContentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            mScreenWidth = mActivityContentView.getWidth();
            mScreenHeigh = mActivityContentView.getHeight();
        } catch (Exception e) {
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] sz = DisPlayUtil.getRealScreenSize(mActivity);
            mScreenWidth = sz[0];
            mScreenHeigh = sz[1];
        }
        // Remembered so onViewSizeChanged can tell whether the content width really changed.
        mPreScreenWidth = mScreenWidth;
    }

    /**
     * Initialize window parameters.
     */
    public void addView2WindowManager() {
        // Windows are added in the order hidden bar, logo, menu.
        mWindowManagerImpl = SDKWindowManager.getInstance(mActivity);
        //初始化隐藏浮点按钮布局
        initHiddenBar();
        //初始化 FloatLogo
        initLogo();
        mWindowParams = mWindowManagerImpl.getLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(this, mWindowParams);

        // initMenu already fills the menu and initMenuData runs again after the add, but the
        // item-count guard keeps the list from being added twice.
        initMenu();
        //初始化 CircleMenu
        mWMMenuViewParams = mWindowManagerImpl.getLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mMenuView, mWMMenuViewParams);
        initMenuData();
    }

    /**
     * 隐藏浮点按钮布局
     */
    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);
        // Full width and content height, so the bar spans the screen; it stays GONE until a drag
        // calls showBar.
        mWMHiddenBarParams = mWindowManagerImpl.getLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mHiddenBar, mWMHiddenBarParams);
        mHiddenBar.setVisibility(View.GONE);
    }

    private boolean isHideLogo() {
        // Drop test: the logo window's x must lie within half the hidden area's width either side
        // of screen centre, and y within the bar's height from the top. E.g. width 1080 and area
        // 200 accept x from 440 to 640. A hit hides the logo and marks it closed until the next
        // open.
        if (mWindowParams.x >= (mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2)
                && mWindowParams.x <= (mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                && mWindowParams.y >= 0
                && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {
            hide();
            FloatViewManager.getInstance().setCloseUntilNextOpen(true);
            return true;
        }
        return false;
    }

    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.VISIBLE);
            if (mWindowParams.x >= (mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2)
                    && mWindowParams.x <= (mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                    && mWindowParams.y >= 0
                    && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {

                // Same bounds as isHideLogo, used only to highlight the area while the logo is
                // over it during a drag.
                mHiddenBar.showBackground();
                return;
            }
            mHiddenBar.hideBackground();
        }
    }

    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize components of logo.
     */
    private void initLogo() {
        // The logo size given here is read back through getParams().getLogoParams() and passed to
        // DisPlayUtil.toDp for every position calculation.
        mFloatLogo = new FloatLogo.Builder()
                .setLogoResName("a1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("a1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon())
                .build(mActivity);
        this.addView(mFloatLogo);
    }

    private void initMenu() {
        // Built with RADIUS, so the constructor must set RADIUS first; the menu starts GONE and
        // reports clicks and show/hide back to this view.
        mMenuView = new CircleMenu(mActivity, RADIUS);
        initMenuData();
        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(View.GONE);
    }

    /**
     * 初始化菜单数据
     */
    private void initMenuData() {
        // Items are added only while the menu holds no item.
        if (null != mMenuView && mMenuView.getMenuItemCount() < 1) {
            mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNowX = event.getRawX();
        // Raw y is lowered by the status bar height so it matches the window's y coordinate space.
        mNowY = event.getRawY() - DisPlayUtil.getStatusHeight(mActivity);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending cling so the logo does not tuck while held.
                removeRunnable();
                mIsMove = false;
                // Finger offset inside the view; updateViewPosition subtracts it so the logo does
                // not jump under the finger.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started, every move follows the finger.
                if (mIsMove || mTouchStartY - event.getY() > MOVE_DISTANCE || mTouchStartY - event.getY() < -MOVE_DISTANCE
                        || mTouchStartX - event.getX() > MOVE_DISTANCE || mTouchStartX - event.getX() < -MOVE_DISTANCE) {
                    // A drag discards any pending return animation targets.
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    //显示隐藏按钮特效
                    showBar();
                    mFloatLogo.setState(FloatLogo.State.NORMAL);
                    mIsMove = true;
                    if (mIsShowMenu) {
                        mIsShowMenu = false;
                        mMenuView.setVisibility(View.GONE);
                    }
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP://主按钮actionUp事件必须自动处理
            case MotionEvent.ACTION_CANCEL:
                // Sets mPosition from the release x, so later menu placement and the cling state
                // use that side.
                judgeLogoPosition();

                if (!isHideLogo()) {
                    suspendMoveEnd();
                    hideBar();

                    // mIsMove is cleared before the check so the next gesture starts fresh.
                    boolean moved = mIsMove;
                    mIsMove = false;
                    // A drag, or a release 10px or more from the down point, ends without a menu
                    // toggle. Only a tap reaches changeMenuState.
                    if (moved || ((mTouchStartY - event.getY()) >= UP_DISTANCE) || ((mTouchStartY - event.getY()) <= -UP_DISTANCE) || ((mTouchStartX - event.getX()) >= UP_DISTANCE) || ((mTouchStartX - event.getX()) <= -UP_DISTANCE)) {
                        mTouchStartY = 0;
                        mTouchStartX = 0;
                        break;
                    }
                    // Tap case, e.g. down at (30,30) and up at (35,28) differ by under 10px on
                    // both axes, so the menu toggles.
                    changeMenuState();
                }
                break;
            default:
                break;
        }
        // Consumes every event so this window keeps receiving the whole gesture.
        return true;
    }

    /**
     * 显示收缩菜单
     */
    public void changeMenuState() {
        // A tap on a tucked logo only restores the normal logo; the menu opens on the next tap.
        if (mIsCling) {
            mIsCling = false;
            mFloatLogo.setState(FloatLogo.State.NORMAL);
            return;
        }
        // isOpenMenu may start an animation instead, which calls back into this method when it
        // reaches its end.
        if (isOpenMenu()) {
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.hide();
                mPresenter.statisticClick(mActivity, "1", "隐藏浮层", "hide_window");
            } else {
                mIsShowMenu = true;
                updateMenuPosition();
                mMenuView.show();
                mPresenter.statisticClick(mActivity, "1", "显示浮层", "open_window");
            }
        }
    }

    private void updateViewPosition() {
        // Window position is the finger position minus the touch offset, then clamped to the
        // screen.
        mWindowParams.x = (int) (mNowX - mTouchStartX);
        mWindowParams.y = (int) (mNowY - mTouchStartY);

        //移动时限制logo坐标值，不能超出屏幕
        viewMoveRestrict();
        mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
    }

    /**
     * 限制浮点view的坐标不超出屏幕范围
     */
    private void viewMoveRestrict() {
        // The value DisPlayUtil.toDp returns for the logo size is used as its extent: x is held in
        // [0, width - extent] and y in [0, height - extent].
        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams());
        if (mWindowParams.x > mScreenWidth - logoWidth) {
            mWindowParams.x = mScreenWidth - logoWidth;
        } else if (mWindowParams.x <= 0) {
            mWindowParams.x = 0;
        }
        if (mWindowParams.y >= mScreenHeigh - logoWidth) {
            mWindowParams.y = mScreenHeigh - logoWidth;
        } else if (mWindowParams.y <= 0) {
            mWindowParams.y = 0;
        }
    }

    private void updateMenuPosition() {
        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams());
        if (mPosition == FloatLogo.LEFT) {
            mMenuView.updatePosition(mPosition);
            // Centres the menu vertically on the logo: logo y plus half the logo minus half the
            // menu's measured height. E.g. y 400, logo 100, menu 440 gives 400 + 50 - 220 = 230.
            mWMMenuViewParams.y = mWindowParams.y + (logoWidth / 2) - mMenuView.getMeasuredHeight() / 2;
            mWMMenuViewParams.x = 0;
            mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);

        } else {
            mMenuView.updatePosition(mPosition);
            mWMMenuViewParams.y = mWindowParams.y + (logoWidth / 2) - mMenuView.getMeasuredHeight() / 2;
            // On the right side the menu's right edge is pinned to the screen edge.
            mWMMenuViewParams.x = mScreenWidth - mMenuView.getMeasuredWidth();
            mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);
        }
    }

    /**
     * 是否打开菜单，位置不够时先将logo移动到可展开菜单的位置
     */
    private boolean isOpenMenu() {
        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams());
        // Too close to the top for a centred menu: the logo animates down to half the menu height
        // minus half the logo, and the animation end opens the menu. E.g. menu 440, logo 100 moves
        // any y below 170 to 170.
        if (mWindowParams.y < ((mMenuView.getMeasuredHeight() / 2) - (logoWidth / 2))) {
            moveLogo(mWindowParams.y, (mMenuView.getMeasuredHeight() / 2) - (logoWidth / 2), true);
            return false;
        }
        // Likewise near the bottom, where the target is screen height minus half the menu minus
        // half the logo.
        if (mWindowParams.y > (mScreenHeigh - (mMenuView.getMeasuredHeight() / 2) - (logoWidth / 2))) {
            moveLogo(mWindowParams.y, mScreenHeigh - (mMenuView.getMeasuredHeight() / 2) - (logoWidth / 2), true);
            return false;
        }
        return true;
    }

    public void suspendMoveEnd() {
        // Snaps to x 0 when the logo's left edge is left of centre, otherwise to screen width
        // minus the logo size, then restarts the cling timer.
        if (mScreenWidth / 2 > mWindowParams.x) {
            mWindowParams.x = 0;
        } else {
            int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams());
            mWindowParams.x = mScreenWidth - logoWidth;
        }
        mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
        timerAgain();
    }

    private void timerAgain() {
        if (handler != null) {
            // Removing first keeps at most one cling pending.
            handler.removeCallbacks(clingBoundaryRunnable);
            if (mIsShowMenu) {
                handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
            } else {
                handler.postDelayed(clingBoundaryRunnable, TIME);
            }

        }
    }

    /**
     * 浮点view收缩到边界
     */
    private void suspendClingBoundary() {
        // show() makes the view visible and resets the logo, then the side-specific tucked state
        // below is applied over it.
        show();
        if (mFloatLogo != null) {
            if (mPosition == FloatLogo.LEFT) {
                mFloatLogo.setState(FloatLogo.State.HIDE_LEFT);
            } else if (mPosition == FloatLogo.RIGHT) {
                mFloatLogo.setState(FloatLogo.State.HIDE_RIGHT);
            }
            mFloatLogo.refresh(mPosition);
        }
        if (mWindowManagerImpl != null) {
            mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
        }
        // Marks the logo as tucked so the next tap in changeMenuState only restores it.
        mIsCling = true;
    }

    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    private void judgeLogoPosition() {
        if (mScreenWidth / 2 > mWindowParams.x) {
            mPosition = FloatLogo.LEFT;
        } else {
            mPosition = FloatLogo.RIGHT;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A logo hidden by the game or by the user stays hidden.
        boolean isShow = mIsShowing && !FloatViewManager.getInstance().isCloseUntilNextOpen();
        if (isShow) {
            show();
        }
        // The timer is cleared before repositioning and re-posted at the end only when the logo is
        // shown.
        removeRunnable();
        // Rereads the size for the new orientation; y is capped at the new height and a right-side
        // logo is re-pinned using this view's width.
        getSreenSize();
        int x = mWindowParams.x;
        int y = mWindowParams.y;
        if (y > mScreenHeigh) {
            y = mScreenHeigh;
        }
        // Both orientations apply the same rule; a left-side logo keeps its x.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == FloatLogo.RIGHT) {
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                } else {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mPosition == FloatLogo.RIGHT) {
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                } else {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                }
                break;
        }
        mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
        if (isShow) {
            handler.postDelayed(clingBoundaryRunnable, TIME);
        }
    }

    /**
     * 浮点View显示
     */
    public void show() {
        LogHelper.e(TAG, "----------------show-----------------");
        removeRunnable();
        if (mMenuView != null) {
            mMenuView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
        if (mFloatLogo != null) {
            // The red point state is refreshed from the presenter on every show.
            setLogoRedPointState();
            mFloatLogo.setState(FloatLogo.State.NORMAL);
            mFloatLogo.show();
        }
        // Every show starts a fresh cling countdown.
        handler.postDelayed(clingBoundaryRunnable, TIME);
        // Size watching starts on show and stops in hide, so only a visible logo reacts to content
        // size changes.
        initWatcher();

        // Animates back from a pending moveLogo target to its start, then clears the pair.
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    private void setLogoRedPointState() {
        if (null != mPresenter && mPresenter.getLogoRedPointState(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * 浮点View隐藏
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        hideBar();
        removeRunnable();
        // Clears menu and drag flags so a later show starts closed; mIsShowing is left to
        // setShowing.
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(View.GONE);
        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(View.GONE);
        }
        disposeWatcher();
    }

    public boolean isShowing() {
        // Reflects only what callers set through setShowing; show and hide do not change it.
        return mIsShowing;
    }

    public void setShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    private void initWatcher() {
        // Created once, and only if getSreenSize found the content view.
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setOnViewSizeChangedListener(FloatView.this);
            mWatcher.setup();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    /**
     * 监听ActivityView尺寸改变
     *
     * @param width  内容View的新宽度
     * @param height 内容View的新高度
     */
    @Override
    public void onViewSizeChanged(View v, int width, int height) {
        int[] screenSize = DisPlayUtil.getScreenSize(mActivity);
        int[] realScreenSize = DisPlayUtil.getRealScreenSize(mActivity);
        // Reacts only when the content width differs from the last remembered one and the usable
        // screen width differs from the real one. A shrink takes the usable width, a growth takes
        // the real width.
        if (mPreScreenWidth != width
                && screenSize[0] != realScreenSize[0]) {
            if (width < mPreScreenWidth) {
                mScreenWidth = screenSize[0];
            } else {
                mScreenWidth = realScreenSize[0];
            }
            if (mIsShowing) {
                if (mIsShowing) {
                    if (mPosition == FloatLogo.LEFT) {
                        mWMMenuViewParams.y = mWindowParams.y;
                        mWMMenuViewParams.x = 0;
                    } else if (mPosition == FloatLogo.RIGHT) {
                        mWMMenuViewParams.y = mWindowParams.y;
                        mWMMenuViewParams.x = mScreenWidth - mMenuView.getWidth();
                    }
                    mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);
                }
                // Re-snaps the logo to the edge with the new width and restarts the timer; the
                // width is remembered only while showing.
                suspendMoveEnd();
                mPreScreenWidth = width;
            }

        }
    }

    /**
     * 菜单点击监听
     */
    @Override
    public void onMenuItemClick(String actionName, MenuFunctionInfo menuFunctionInfo) {
        // The CLOSE item toggles the menu; other items go to the presenter, and a true result
        // updates that item's red point.
        if ("CLOSE".equals(actionName)) {
            changeMenuState();
        } else if (mPresenter != null) {
            boolean isClickRedPoint = mPresenter.onClick(mActivity, mFunctionInfo, menuFunctionInfo);
            if (isClickRedPoint) {
                mMenuView.setRedPointState(menuFunctionInfo);
            }
        }
    }

    /**
     * 菜单显示监听
     */
    @Override
    public void onMenushow() {
        // While the menu is up the logo window is GONE and the cling timer stopped.
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(View.GONE);
    }

    /**
     * 菜单隐藏监听
     */
    @Override
    public void onMenuHide() {
        // Shows the logo again, which restarts the cling timer.
        show();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    public void moveLogo(int start, final int end, final boolean isOpenMenu) {
        // The start/end pair is stored so a later show or onMenuHide can run the move in reverse.
        mMoveStartY = start;
        mMoveEndY = end;
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mWindowParams.y = value;
                mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
                // Opens the menu through changeMenuState when the value reaches end, only for
                // moves started by isOpenMenu.
                if (value == end && isOpenMenu) {
                    changeMenuState();
                }
            }
        });
        animator.setDuration(800);
        animator.setTarget(this);
        animator.start();
    }

    public void destory() {
        if (mWindowManagerImpl != null) {
            // Removes all three windows; the fields are then nulled, so the instance cannot be
            // shown again.
            mWindowManagerImpl.removeView(this);
            mWindowManagerImpl.removeView(mMenuView);
            mWindowManagerImpl.removeView(mHiddenBar);
        }
        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;
        mFloatLogo = null;
        mMenuView = null;
        mHiddenBar = null;
        mFunctionInfo = null;
        removeRunnable();
        disposeWatcher();
    }
}
