/*
 * Drives the gm99 float view end to end under Robolectric, through RiverSDKApi and the server that
 * SdkServerStandIn runs. setUp stores a guest with auto-login on and inits the API. The tests then
 * log in, which adds the float windows to the shadow window manager. The helpers find those
 * windows by class, build touches in screen coordinates and turn them into the logo's own frame,
 * then pump the main looper. waitFor also sleeps between checks, so server calls and icon
 * downloads running on other threads can finish. tearDown logs out after each test and asserts
 * that no FloatView, CircleMenu or HiddenBar window is left.
 */
package com.lanrato.riversdk.gm99.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.download.DownloadManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.HiddenBar;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;
import com.lanrato.riversdk.gm99.floatview.view.TipsDialog;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServerStandIn;

/**
 * The float view from a guest login against the SDK server stand-in, through RiverSDKApi.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * The game activity that every SDK call and window in these tests hangs off.
     */
    private Activity activity;
    /**
     * A fresh API per test, built for the gm99 channel in setUp.
     */
    private RiverSDKApi api;

    /**
     * Runs before each test: starts the server first, then the SDK calls come after it. Overlay
     * drawing is allowed by default; the permission test turns it off again before it logs in.
     */
    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.start();
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stored guest user type plus the auto-login flag is the state that login() relies on
        // when it calls sqSDKAutoLogin.
        GM99LoginDao.getInstance().setUserType(activity, UserType.ANYNOMOUS_TYPE);
        GM99LoginDao.getInstance().setAutoLoginFlag(activity, true);
        // FloatViewManager is a singleton, and the hide tests leave this flag set. It is cleared
        // here so the next test's logo can show.
        FloatViewManager.getInstance().setCloseUntilNextOpen(false);
        api = new RiverSDKApi("gm99");
        api.sqSDKInit(activity, (code, params) -> { });
    }

    /**
     * Logout also runs for tests that never got a float view; the assertion then only confirms
     * that none was added.
     */
    @After
    public void tearDown() {
        api.sqSDKLogout(activity, (code, params) -> { });
        // logout removes every float window, the hidden bar's included
        assertTrue(floatWindows().isEmpty());
    }

    /**
     * Follows one menu round: open it, pick an item with a red point, close it, then hide the
     * float view through the confirm dialog.
     */
    @Test
    public void loginShowsTheLogoAndItsMenuOpensPages() throws Exception {
        // The three windows are the logo, its CircleMenu and the HiddenBar used as a drop target.
        FloatView logo = login();
        assertEquals(3, floatWindows().size());
        CircleMenu menu = windows(CircleMenu.class).get(0);
        assertTrue(((FloatLogo) logo.getChildAt(0)).getParams().getLogoImgUrl().endsWith("/icon/logo.png"));
        assertEquals(View.VISIBLE, logoRedPoint(logo).getVisibility());

        // A tap swaps the logo for the menu, which is why the logo is GONE while the menu is
        // VISIBLE.
        tap(logo);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(4, menuItems(menu).size());
        // The open_window report reaches the server on another thread, so the test polls until the
        // first event is recorded.
        waitFor(() -> SdkServerStandIn.events.size() == 1);
        assertEquals("open_window", SdkServerStandIn.events.get(0).get("event"));

        // the announcement has a red point: its page opens and the point goes
        MenuItemView announcement = (MenuItemView) menu.findViewWithTag("Announcement");
        pick(menu, announcement);
        // Picking an item starts WebViewActivity with the page address in the "URL" extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").contains("announcement"));
        assertEquals(View.INVISIBLE, announcement.findViewWithTag(CircleMenu.RED_POINT).getVisibility());
        // The cleared point is also written back to the cached function list; its first entry is
        // the announcement.
        assertEquals("0", GM99LoginDao.getInstance().getFloatViewFunInfo(activity).getFunction_lists().get(0).getHAS_RED_POINT());

        // close: the logo comes back, with no red point left
        logo.onMenuItemClick(CircleMenu.CLOSE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, logoRedPoint(logo).getVisibility());
        // Closing sends a second event, so events now holds two entries, the newest being
        // hide_window.
        waitFor(() -> SdkServerStandIn.events.size() == 2);
        assertEquals("hide_window", SdkServerStandIn.events.get(1).get("event"));

        // "Hide" asks first; confirm hides the float view for this run
        tap(logo);
        // The confirm button is looked up by its resource name "btn_comfirm", spelled as it
        // stands.
        pick(menu, (MenuItemView) menu.findViewWithTag("Hide"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof TipsDialog);
        tips.findViewById(id("btn_comfirm")).performClick();
        idle();
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        // The hide persists through the manager's close-until-next-open flag, which setUp resets
        // for the next test.
        assertTrue(FloatViewManager.getInstance().isCloseUntilNextOpen());
    }

    /**
     * The logo's window position is read from its WindowManager.LayoutParams. A drop at the top
     * centre hits the hidden bar, whose x is half the content view's width.
     */
    @Test
    public void aDragMovesTheLogoWithoutTheMenuAndADropOnTheHiddenBarHidesIt() throws Exception {
        FloatView logo = login();
        CircleMenu menu = windows(CircleMenu.class).get(0);
        HiddenBar bar = windows(HiddenBar.class).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        int width = activity.findViewById(android.R.id.content).getWidth();

        // The drag moves the window so that params becomes (100, 200). The hidden bar shows while
        // the finger is down.
        drag(logo, 100, 200);
        assertEquals(100, params.x);
        assertEquals(200, params.y);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The release is at the same 10px grab offset. The logo then snaps to the edge, so x goes
        // from 100 to 0, and the bar hides again.
        touch(logo, MotionEvent.ACTION_UP, 110, 210 + DisPlayUtil.getStatusHeight(activity));
        assertEquals(0, params.x);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());

        // after the idle time the logo tucks in: the next tap only brings it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six idle seconds tuck the logo in, so this first tap only brings it back. The second tap
        // opens the menu and the third closes it.
        tap(logo);
        assertEquals(View.GONE, menu.getVisibility());
        tap(logo);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(logo);

        // Drags the window to x = width / 2, y = 0, where the hidden bar sits. Releasing there
        // hides the logo and sets the close flag.
        drag(logo, width / 2, 0);
        touch(logo, MotionEvent.ACTION_UP, width / 2 + 10, 10 + DisPlayUtil.getStatusHeight(activity));
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(FloatViewManager.getInstance().isCloseUntilNextOpen());

        // neither a configuration change nor a resume brings it back
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        // The rotated configuration is sent straight to the logo, then a resume follows. Both are
        // checked against the close flag set by the drop.
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        logo.dispatchConfigurationChanged(landscape);
        api.onResume(activity);
        idle();
        assertEquals(View.GONE, logo.getVisibility());
    }

    /**
     * With overlays denied, login shows ApplyPermissionDialog instead of adding windows.
     */
    @Test
    public void withoutOverlayPermissionTheDialogAsksAgainUntilConfirmOpensSettings() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        api.sqSDKAutoLogin(activity, (code, params) -> { });
        // The dialog appears after the asynchronous login, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApplyPermissionDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog without adding any float window.
        first.findViewById(id("tv_cancel")).performClick();
        assertTrue(floatWindows().isEmpty());

        api.sqSDKAutoLogin(activity, (code, params) -> { });
        // A second login must show a new dialog instance, not the cancelled one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApplyPermissionDialog && ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(id("tv_confirm")).performClick();
        // The overlay settings screen is started from the application context, so it is read from
        // the application's shadow, not the activity's.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // back from the settings with the permission granted
        ShadowSettings.setCanDrawOverlays(true);
        // The resume with permission now granted is what adds the logo window.
        api.onResume(activity);
        idle();
        assertEquals(View.VISIBLE, windows(FloatView.class).get(0).getVisibility());
    }

    /**
     * Seeds the cached function list before login and checks what the first float view shows.
     */
    @Test
    public void theCachedListDecidesWhatTheLoginShowsFirst() throws Exception {
        // sdk_state "0": nothing, and the server's list only replaces it for later
        loginWithCachedList("{\"sdk_state\":\"0\",\"function_lists\":[{\"FUNCTION_NAME\":\"a\"}]}");
        // The server's list, with sdk_state "1", replaces the cache. Yet no window appears for
        // this login.
        waitFor(() -> "1".equals(GM99LoginDao.getInstance().getFloatViewFunInfo(activity).getSdk_state()));
        idle();
        assertTrue(floatWindows().isEmpty());
        // Logout between the two logins clears the auto-login flag, which loginWithCachedList sets
        // again.
        api.sqSDKLogout(activity, (code, params) -> { });

        // a one-item list is built once: a placeholder, the item and 4 empty sectors of 60 degrees
        loginWithCachedList("{\"sdk_state\":\"1\",\"function_lists\":[{\"FUNCTION_NAME\":\"a\"}]}");
        // Counts the children of the menu's first child: 1 + 1 + 4 = 6 views, and 6 × 60 degrees
        // fill the circle.
        waitFor(() -> !windows(CircleMenu.class).isEmpty());
        assertEquals(6, ((ViewGroup) windows(CircleMenu.class).get(0).getChildAt(0)).getChildCount());
    }

    /**
     * Writes the list through Gson into the DAO, then runs init and auto-login the way setUp and
     * login() do. The flag is set again because a logout clears it.
     */
    private void loginWithCachedList(String json) {
        GM99LoginDao.getInstance().setFloatViewFunInfo(activity, new Gson().fromJson(json, FunctionInfo.class));
        GM99LoginDao.getInstance().setAutoLoginFlag(activity, true);
        api.sqSDKInit(activity, (code, params) -> { });
        api.sqSDKAutoLogin(activity, (code, params) -> { });
    }

    /**
     * First downloads the icons the server lists, then a FunctionInfo whose only icon URL the
     * server doesn't serve.
     */
    @Test
    public void theIconDownloadGetsTheServedIcons_aMissingOneIsTriedTwiceThenReportedOnce() throws Exception {
        login();
        FloatViewManager.getInstance().download(activity, false);
        waitFor(() -> logs("RiverSDK_FloatViewManager", "download onFinished!") > 0);
        assertTrue(DownloadManager.getInstance().isDownloadSuccess());
        // Five DownloadTask success logs, one for each icon in the served list.
        assertEquals(5, logs("RiverSDK_DownloadTask", "success!"));

        List<String> finished = new CopyOnWriteArrayList<>();
        FunctionInfo missing = new Gson().fromJson("{\"sdk_icon\":\"" + SdkServerStandIn.BASE + "/icon/none.png\"}", FunctionInfo.class);
        // The callback only appends to a thread-safe list, because it may fire off the main
        // thread.
        DownloadManager.getInstance().download(activity, missing, () -> finished.add("finished"));
        waitFor(() -> !finished.isEmpty());
        // The extra 200 ms leave room for a late second callback, so the size check proves the
        // finish is reported once.
        Thread.sleep(200);
        assertEquals(1, finished.size());
        assertFalse(DownloadManager.getInstance().isDownloadSuccess());
        // Two fail logs for the one missing icon show that the task tried it twice.
        assertEquals(2, logs("RiverSDK_DownloadTask", "fail!"));
    }

    /**
     * Counts ShadowLog entries for the tag whose message ends with the given text; other messages
     * under the tag are ignored.
     */
    private static long logs(String tag, String end) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.endsWith(end)).count();
    }

    /**
     * Auto-logs in, waits until a FloatView window exists, then idles so its posted setup runs
     * before the visibility check.
     */
    private FloatView login() throws Exception {
        api.sqSDKAutoLogin(activity, (code, params) -> { });
        waitFor(() -> !windows(FloatView.class).isEmpty());
        idle();
        FloatView logo = windows(FloatView.class).get(0);
        assertEquals(View.VISIBLE, logo.getVisibility());
        return logo;
    }

    /**
     * Reaches the red point by position: the second child of the first child of the logo's
     * FloatLogo. Any change to that layout's nesting breaks it.
     */
    private static View logoRedPoint(FloatView logo) {
        return ((ViewGroup) ((ViewGroup) logo.getChildAt(0)).getChildAt(0)).getChildAt(1);
    }

    /**
     * Looks up the four items by tag in a fixed order and fails with the missing name if one is
     * absent.
     */
    private List<MenuItemView> menuItems(CircleMenu menu) {
        List<MenuItemView> items = new ArrayList<>();
        for (String name : new String[]{"Announcement", "User Center", "Customer Service", "Hide"}) {
            View item = menu.findViewWithTag(name);
            assertNotNull(name, item);
            items.add((MenuItemView) item);
        }
        return items;
    }

    /**
     * Lists every view held by the shadow window manager that is an instance of the type, in the
     * manager's order.
     */
    private <T> List<T> windows(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Activity.WINDOW_SERVICE);
        List<T> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    /**
     * Only the three float window classes count, so other windows such as dialogs are left out.
     */
    private List<View> floatWindows() {
        List<View> found = new ArrayList<>();
        for (View v : windows(View.class)) {
            if (v instanceof FloatView || v instanceof CircleMenu || v instanceof HiddenBar) {
                found.add(v);
            }
        }
        return found;
    }

    /** a release in the middle of the item's sector, around the menu's centre */
    private static void pick(CircleMenu menu, MenuItemView item) {
        // The middle of the item's sector, in radians. The release is 50px from the computed
        // centre along that angle. Integer division sets centerX: a 300px-wide menu gives 300 / 2
        // / 3 = 50.
        double mid = Math.toRadians(item.getStartAngle() + item.getSweepAngle() / 2);
        float centerX = menu.getMeasuredWidth() / 2 / 3;
        float centerY = menu.getMeasuredHeight() / 2;
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                centerX + (float) (50 * Math.cos(mid)), centerY + (float) (50 * Math.sin(mid)), 0);
        menu.onTouchEvent(up);
        up.recycle();
    }

    /**
     * Down and up land on the same point, 20px inside the window. The status bar height is added
     * because raw points are in screen coordinates, while params.y starts below the bar.
     */
    private void tap(FloatView logo) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        int status = DisPlayUtil.getStatusHeight(activity);
        touch(logo, MotionEvent.ACTION_DOWN, params.x + 20, params.y + status + 20);
        touch(logo, MotionEvent.ACTION_UP, params.x + 20, params.y + status + 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** grabs the logo 10px inside and moves the finger so the window goes to (x, y) */
    private void drag(FloatView logo, int x, int y) {
        // Sends no ACTION_UP, so each caller chooses its release point and can check state
        // mid-drag.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        int status = DisPlayUtil.getStatusHeight(activity);
        touch(logo, MotionEvent.ACTION_DOWN, params.x + 10, params.y + status + 10);
        touch(logo, MotionEvent.ACTION_MOVE, x + 10, y + status + 10);
    }

    /** a touch at a screen point, seen by the logo relative to where its window is */
    private void touch(FloatView logo, int action, float rawX, float rawY) {
        // obtain sets the raw and local points to the screen point. setLocation then moves only
        // the local point by the window's offset and the status bar, so the logo sees both.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(rawX - params.x, rawY - DisPlayUtil.getStatusHeight(activity) - params.y);
        logo.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Resolves view ids by name at run time instead of through the generated R class.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Runs only what is already due on the main looper; it advances no fake time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 400 checks 25 ms apart, about 10 seconds, idling the looper each time. The final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }
}
