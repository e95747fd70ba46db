/*
 * Exercises the gm99 login flows the way a game would, through PluginUser and PluginAgent, against
 * the server SdkServerStandIn runs. startGame builds a new PluginUser whose listener records each
 * result as "code:msg" in heard, then inits the SDK, so calling it again acts as a restart. Tests
 * build SDKLoginActivity themselves from the Intent the game activity last started, then click
 * views found by resource name. Server accounts, sessions, requests and role reports are seeded or
 * read back through SdkServerStandIn's static collections. waitFor pumps the main looper until the
 * asynchronous replies land.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.view.GM99RegisterDialog;
import com.lanrato.riversdk.gm99.login.view.SafetyCertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import onlysdk.framework.enumtype.UserActionResultCode;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;
import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GM99LoginTest {

    /**
     * The game activity; it starts the login screen and holds the saved preferences.
     */
    private Activity game;
    /**
     * Replaced on each startGame, so a test that restarts must not keep the old instance.
     */
    private PluginUser user;
    /**
     * The shared DAO singleton, used to seed and check privacy, saved accounts and flags.
     */
    private final GM99LoginDao dao = GM99LoginDao.getInstance();
    /** what the game's user listener heard, as "code:msg" */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Starts the server and then resets it before each test, and builds a fresh game activity.
     */
    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.start();
        SdkServerStandIn.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        startGame();
    }

    /** the game's start: the plugin agent inits the SDK */
    private void startGame() {
        // Init runs with empty ids and an empty map. The idle lets work that init posts to the
        // main looper finish.
        user = new PluginUser();
        user.setActionListener((code, msg, info) -> heard.add(code + ":" + msg));
        new PluginAgent(user, new PluginIAP(), new PluginShare())
                .initSDK("", "", "", "", "", game, true, false, new HashMap<String, String>());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls with a 10-second deadline, idling and sleeping 20 ms between checks, and fails with
     * "timed out" once the deadline passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Login answers arrive asynchronously, so this polls PluginUser until it reports a login.
     */
    private void waitLoggedIn() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.isLogined();
            }
        });
    }

    /**
     * Seeds a normal account on the server. The userId is "7" plus the name's length, so "bob"
     * gets "73".
     */
    private static void serverAccount(String name, String pwd) {
        Map<String, String> a = new HashMap<String, String>();
        a.put("loginName", name);
        a.put("type", "normal");
        a.put("password", pwd);
        a.put("userId", "7" + name.length());
        SdkServerStandIn.accounts.put(name, a);
    }

    /** the login screen that the game's last call started */
    private Activity loginScreen() {
        // Takes the next started intent off the game's queue and fails unless it targets
        // SDKLoginActivity. setup() then runs its lifecycle so its views exist.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SDKLoginActivity.class, next).setup().get();
    }

    /** privacy already agreed, the game opens the login screen (switch account while logged out) */
    private Activity openLoginScreen() {
        // With privacy already agreed, no SafetyCertDialog opens over the screen. A switch while
        // logged out only starts it.
        dao.setPrivacyStatus(game, true);
        user.switchAccount(null);
        return loginScreen();
    }

    /**
     * Looks views up by resource name through ResourceUtils, the same way the SDK resolves its own
     * ids.
     */
    private static <T extends View> T view(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), id));
    }

    private static <T extends View> T view(Activity a, String id) {
        return view(a.getWindow().getDecorView(), id);
    }

    /**
     * Sets both login fields; the login button's enabled state follows their text.
     */
    private static void type(Activity a, String account, String pwd) {
        ((EditText) view(a, "etAccount")).setText(account);
        ((EditText) view(a, "etPassword")).setText(pwd);
    }

    @Test
    public void firstLogin_showsPrivacy_agreeKeepsTheLoginScreen_declineClosesIt() {
        // With privacy never agreed, login starts the screen and shows SafetyCertDialog over it.
        user.login(null);
        Activity screen = loginScreen();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof SafetyCertDialog);
        view(privacy.getWindow().getDecorView(), "btnAgree").performClick();
        assertTrue(dao.getPrivacyStatus(game));
        assertFalse(privacy.isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(view(screen, "btnLogin").isShown());

        // Clearing the stored status makes the dialog show again; declining finishes the screen.
        dao.setPrivacyStatus(game, false);
        user.login(null);
        screen = loginScreen();
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btnDisagree").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void register_logsInAndAnswersTheGame_failureShowsTheServerMessage() throws Exception {
        Activity screen = openLoginScreen();
        view(screen, "btnOpenRegister").performClick();
        GM99RegisterDialog dialog = (GM99RegisterDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((EditText) view(root, "etRegisterAccount")).setText("alice");
        ((EditText) view(root, "etRegisterPassword")).setText("secret1");
        ((EditText) view(root, "etConfirmPassword")).setText("secret2");
        // Mismatched passwords are rejected before any request: no /register reaches the server,
        // and the a1_sdk_error_cpasswd string is toasted.
        view(root, "btnRegister").performClick();
        idle();
        assertFalse(SdkServerStandIn.requests.contains("/register"));
        assertEquals(game.getString(ResourceUtils.getStringId(game, "a1_sdk_error_cpasswd")), ShadowToast.getTextOfLatestToast());

        ((EditText) view(root, "etConfirmPassword")).setText("secret1");
        view(root, "btnRegister").performClick();
        // Register logs in too. The session id is the server's session, then "#", then more.
        waitLoggedIn();
        assertEquals(SdkServerStandIn.accounts.get("alice").get("userId"), user.getUserID());
        assertTrue(user.getSessionId().startsWith(SdkServerStandIn.sessions.get("alice") + "#"));
        assertEquals("alice", UserInformation.getInstance().getLoginAccount());
        // The new account is saved first in the DAO's account list.
        assertEquals("alice", dao.getAllAccountInfo(game).get(0).getUsername());
        assertTrue(screen.isFinishing());

        screen = openLoginScreen();
        view(screen, "btnOpenRegister").performClick();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) view(root, "etRegisterAccount")).setText("alice");
        ((EditText) view(root, "etRegisterPassword")).setText("x");
        ((EditText) view(root, "etConfirmPassword")).setText("x");
        // Registering "alice" a second time makes the server refuse it, and its message is shown
        // in a SnackBar dialog.
        view(root, "btnRegister").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SnackBar;
            }
        });
        // The message is the first child of the SnackBar's content view.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("account already exists", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void normalLogin_needsBothFields_wrongPasswordShowsTheServerMessage_rightOneLogsIn() throws Exception {
        serverAccount("bob", "pw1");
        Activity screen = openLoginScreen();
        View login = view(screen, "btnLogin");
        // The button is enabled only while both fields have text; an empty password keeps it off.
        type(screen, "bob", "");
        assertFalse(login.isEnabled());
        type(screen, "bob", "bad");
        assertTrue(login.isEnabled());
        // The server's refusal is toasted, and the screen stays open for another try.
        login.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "wrong account or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(user.isLogined());
        assertFalse(screen.isFinishing());

        type(screen, "bob", "pw1");
        login.performClick();
        waitLoggedIn();
        assertEquals("bob", UserInformation.getInstance().getLoginAccount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextStart_logsInSilently_withTheGamesMap_aChangedPasswordFailsToTheGame() throws Exception {
        serverAccount("carol", "pw");
        Activity screen = openLoginScreen();
        type(screen, "carol", "pw");
        view(screen, "btnLogin").performClick();
        waitLoggedIn();

        // startGame again acts as a restart: the login status is reset, and the saved account now
        // logs in silently.
        startGame();
        assertFalse(UserInformation.getInstance().getLoginStatus());
        user.login(null);
        waitLoggedIn();
        // No activity is started, which shows that no login screen opened.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(SdkServerStandIn.accounts.get("carol").get("userId"), user.getUserID());
        // The part after "#" is all digits.
        String[] session = user.getSessionId().split("#");
        assertEquals(SdkServerStandIn.sessions.get("carol"), session[0]);
        assertTrue(session[1].matches("\\d+"));
        // PluginUser logs the rest of the map it reads
        String map = ShadowLog.getLogsForTag("gm99").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("userType:")).reduce((a, b) -> b).get();
        // reduce keeps the last matching log, so only this restart's map is checked. It must start
        // with the user type, carry the device id and end with the game code and channel lines.
        assertTrue(map, map.startsWith("userType:NORMAL_TYPE") && map.contains("dev:" + SDKInformation.getInstance().getDeviceId())
                && map.endsWith("gameCode:fzzj    \nchannelId:gm99"));

        // the password was changed elsewhere: the silent login fails and the game hears it
        SdkServerStandIn.accounts.get("carol").put("password", "new");
        // After the restart, heard is cleared so that only the silent login's answer is checked.
        startGame();
        heard.clear();
        user.login(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // The game hears kLoginFail with the server's message as the msg part.
        assertEquals(UserActionResultCode.kLoginFail + ":wrong account or password", heard.get(0));
        assertFalse(user.isLogined());
    }

    @Test
    public void guestLogin_getsAnMvfnAccount_welcomeShowsGuest() throws Exception {
        Activity screen = openLoginScreen();
        // ivDirect logs in as a guest. The account name starts with MVFN, while the welcome
        // toast's tvAccount text starts with GUEST.
        view(screen, "ivDirect").performClick();
        waitLoggedIn();
        assertTrue(UserInformation.getInstance().getLoginAccount().startsWith("MVFN"));
        assertEquals(UserType.ANYNOMOUS_TYPE, UserInformation.getInstance().getCurUserType());
        TextView welcome = view(ShadowToast.getLatestToast().getView(), "tvAccount");
        assertTrue(welcome.getText().toString().startsWith("GUEST"));
    }

    @Test
    public void facebookLogin_throughItsStandIn() throws Exception {
        Activity screen = openLoginScreen();
        // ivFB logs in through its own path and records FACEBOOK_TYPE as the user type.
        view(screen, "ivFB").performClick();
        waitLoggedIn();
        assertTrue(UserInformation.getInstance().getLoginAccount().startsWith("FB"));
        assertEquals(UserType.FACEBOOK_TYPE, UserInformation.getInstance().getCurUserType());
    }

    @Test
    public void savedAccounts_pickFillsTheFields_deleteRemovesThem_lastDeleteClears() {
        // Saved in the order dan, then eve. The list shows eve at row 0 and dan at row 1, so
        // position 1 picks dan.
        dao.addAccountInfo(game, "dan", "p1");
        dao.addAccountInfo(game, "eve", "p2");
        Activity screen = openLoginScreen();
        View arrow = view(screen, "ivAccountList");
        arrow.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = view(popup.getContentView(), "lvAccountList");
        // Picking a row fills both fields with its saved account and password and closes the
        // popup.
        list.performItemClick(null, 1, 1);
        assertEquals("dan", ((EditText) view(screen, "etAccount")).getText().toString());
        assertEquals("p1", ((EditText) view(screen, "etPassword")).getText().toString());
        assertFalse(popup.isShowing());
        arrow.performClick();
        assertTrue(popup.isShowing());

        // Each call to getView builds a fresh row. Its ivDelete removes that row's account, eve
        // first, leaving dan at row 0.
        view(list.getAdapter().getView(0, null, list), "ivDelete").performClick();
        assertEquals(1, dao.getAllAccountInfo(game).size());
        assertEquals("dan", dao.getAllAccountInfo(game).get(0).getUsername());
        // Deleting the last account clears the account field, the last login account and the
        // popup.
        view(list.getAdapter().getView(0, null, list), "ivDelete").performClick();
        assertTrue(dao.getAllAccountInfo(game).isEmpty());
        assertEquals("", ((EditText) view(screen, "etAccount")).getText().toString());
        assertEquals("", dao.getLastLoginAccount(game));
        assertFalse(popup.isShowing());
    }

    @Test
    public void logout_endsTheSession_andTheNextLoginShowsTheScreen() throws Exception {
        Activity screen = openLoginScreen();
        view(screen, "ivDirect").performClick();
        waitLoggedIn();
        assertTrue(dao.getAutoLoginFlag(game));

        // Logout clears the SDK login and the auto-login flag, so the next login cannot go through
        // silently.
        user.logout(null);
        assertFalse(PluginAgent.riverSDKApi.sqSDKhasLogin());
        assertFalse(dao.getAutoLoginFlag(game));
        // the plugin is logged out too, and the game is told
        assertFalse(user.isLogined());
        // A logged-out PluginUser has an empty session and "gm99" as its user id.
        assertEquals("", user.getSessionId());
        assertEquals("gm99", user.getUserID());
        // The game hears kLogoutSuccess with an empty msg part, as the last entry.
        assertEquals(UserActionResultCode.kLogoutSuccess + ":", heard.get(heard.size() - 1));
        // With auto-login off, login opens the screen instead of logging in again.
        user.login(null);
        loginScreen();
    }

    @Test
    public void switchAccount_logsOut_andOpensTheLoginScreen() throws Exception {
        Activity screen = openLoginScreen();
        view(screen, "ivDirect").performClick();
        waitLoggedIn();
        // Drops the screen started earlier, so loginScreen below sees only the one the switch
        // starts.
        shadowOf(game).clearNextStartedActivities();

        // Switching while logged in first logs out, then opens the login screen.
        user.switchAccount(null);
        assertFalse(UserInformation.getInstance().getLoginStatus());
        assertFalse(user.isLogined());
        loginScreen();
    }

    @Test
    public void roleReport_reachesTheServer() throws Exception {
        Activity screen = openLoginScreen();
        view(screen, "ivDirect").performClick();
        waitLoggedIn();

        HashMap<String, String> info = new HashMap<String, String>();
        info.put("gameFlowType", "loginGame");
        info.put("zoneID", "s3");
        info.put("roleID", "r42");
        info.put("roleName", "Hero");
        // A loginGame report with zone and role. The server stores it under its own keys: zoneID
        // becomes gameServerId and roleID becomes roleId.
        user.submitExtendDataToSDK(info);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SdkServerStandIn.roles.isEmpty();
            }
        });
        Map<String, String> role = SdkServerStandIn.roles.get(0);
        assertEquals("s3", role.get("gameServerId"));
        assertEquals("r42", role.get("roleId"));
        assertEquals(UserInformation.getInstance().getLoginAccount(), role.get("loginName"));
        // The zone is also kept in UserInformation as the current server id.
        assertEquals("s3", UserInformation.getInstance().getServerId());
    }
}
