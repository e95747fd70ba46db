/*
 * Drives the calls a running MyGame's engine makes into the SDK and checks what comes out of each
 * one: JniProxy login, account change and logout, and GameApp purchase, role data and share JSON.
 * The results are read from the records SdkServerStandIn keeps, the log, toasts and the activities
 * the game starts. withSavedLogin sets up one server account and a saved profile on the device.
 * loggedIn builds on it: it calls JniProxy.login and runs the main looper until the engine logs
 * the success line under "fzzj". Every test that needs a session starts from loggedIn with a newly
 * reset SdkServerStandIn.
 */
package com.gm99.fzzj;

import static com.dorrolin.fantasy.game.GameStartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameStartSupport;
import com.dorrolin.fantasy.game.JniProxy;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.activity.PurchaseActivity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkplugin.framework.protocol.PluginAgent;
import standin.SdkServerStandIn;

/** The engine's calls into the SDK, from a started MyGame against the SDK stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {

	/**
	 * Starts the game and resets SdkServerStandIn. It then registers name as a normal account
	 * whose server password is "pw". The saved in-memory profile gets savedPwd instead, so any
	 * value other than "pw" gives a saved login that the server refuses.
	 */
	private static MyGame withSavedLogin(String name, String savedPwd) throws Exception {
		MyGame game = GameStartSupport.runningGame();
		SdkServerStandIn.reset();
		Map<String, String> account = new HashMap<String, String>();
		account.put("loginName", name);
		account.put("type", "normal");
		account.put("password", "pw");
		// The userId is "1" followed by the name's length, so "dave" gets "14" and "ivy" gets
		// "13". The tests below expect exactly these ids.
		account.put("userId", "1" + name.length());
		SdkServerStandIn.accounts.put(name, account);
		GM99LoginDao.getInstance().updateUserProfileInMemory(game, name, savedPwd, UserType.NORMAL_TYPE);
		return game;
	}

	private static boolean engineLogged(String line) {
		// Only whole messages under the "fzzj" tag count, so a success line carrying a different
		// user id does not match.
		return ShadowLog.getLogsForTag("fzzj").stream().anyMatch(l -> l.msg.equals(line));
	}

	/** the engine asks for login with the saved account and waits until it is told */
	private static MyGame loggedIn(String name) throws Exception {
		// The saved password equals the server's "pw", so this login is meant to succeed.
		MyGame game = withSavedLogin(name, "pw");
		JniProxy.login();
		// The expected line carries the userId built in withSavedLogin, for example
		// HandleLoginSuccess(14) for "dave". idleUntil keeps the looper running until the engine
		// logs it.
		idleUntil(() -> engineLogged("lua HandleLoginSuccess(1" + name.length() + ")"));
		return game;
	}

	@Test
	public void login_savedAccount_engineTold_sessionAndUserIdReadable() throws Exception {
		loggedIn("dave");
		assertTrue(JniProxy.isLogined());
		// "dave" has four letters, so its userId is "14".
		assertEquals("14", JniProxy.getUserID());
		// Only the prefix is checked: the server's session for the account followed by "#".
		// Whatever follows the "#" is not asserted.
		assertTrue(JniProxy.getSessionId().startsWith(SdkServerStandIn.sessions.get("dave") + "#"));
	}

	@Test
	public void login_wrongSavedPassword_toast_notLoggedIn() throws Exception {
		// The saved "bad" differs from the server's "pw", so the saved login is refused.
		withSavedLogin("erin", "bad");
		JniProxy.login();
		// Waiting for the toast, not for a fixed time, ensures the refusal has been handled before
		// the asserts below run.
		idleUntil(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(JniProxy.isLogined());
		// "erin" also has four letters, so HandleLoginSuccess(14) is the line a successful login
		// would have logged.
		assertFalse(engineLogged("lua HandleLoginSuccess(14)"));
	}

	@Test
	public void changeAccount_logsOut_thenLoginView() throws Exception {
		MyGame game = loggedIn("fred");
		JniProxy.changeAccount();
		// Two waits in order: first the SDK session ends, then the login screen starts.
		// getNextStartedActivity removes each intent it returns, so the loop steps past any
		// earlier starts until SDKLoginActivity appears.
		idleUntil(() -> !PluginAgent.riverSDKApi.sqSDKhasLogin());
		idleUntil(() -> {
			Intent next = shadowOf(game).getNextStartedActivity();
			return next != null && SDKLoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void logoutPlatform_endsSDKSession() throws Exception {
		loggedIn("gina");
		JniProxy.logoutPlatform();
		idleUntil(() -> !PluginAgent.riverSDKApi.sqSDKhasLogin());
	}

	@Test
	public void purchaseJson_sdkPurchaseWithItsFields_badNumberBuysNothing() throws Exception {
		MyGame game = loggedIn("hank");
		// itemNum is "x", which is not a number. The check that follows expects that no purchase
		// screen is started for it.
		GameApp.purchaseWithJson("{\"orderNo\":\"o1\",\"itemId\":\"5\",\"itemName\":\"gems\",\"itemNum\":\"x\",\"price\":\"0.99\","
				+ "\"serviceID\":\"3\",\"payType\":\"\",\"roleName\":\"Rin\",\"roleID\":\"r7\",\"rate\":\"10\",\"roleLevel\":\"12\",\"itemKind\":\"gem_pack\"}");
		// One idle runs the tasks posted so far, so a purchase screen, if one were started, would
		// be recorded before the null check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());

		// This order differs from the first only in orderNo and a numeric itemNum of "1". The call
		// returns 0, and the purchase screen opens asynchronously.
		assertEquals(0, GameApp.purchaseWithJson("{\"orderNo\":\"o2\",\"itemId\":\"5\",\"itemName\":\"gems\",\"itemNum\":\"1\",\"price\":\"0.99\","
				+ "\"serviceID\":\"3\",\"payType\":\"\",\"roleName\":\"Rin\",\"roleID\":\"r7\",\"rate\":\"10\",\"roleLevel\":\"12\",\"itemKind\":\"gem_pack\"}"));
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
		assertEquals(PurchaseActivity.class.getName(), started[0].getComponent().getClassName());
		// The purchase data travels as a serializable extra under "PURCHASEINFO". Its productId
		// comes from itemKind, not from itemId, and its cpOrderId comes from orderNo.
		PurchaseInfo info = (PurchaseInfo) started[0].getSerializableExtra("PURCHASEINFO");
		assertEquals("gem_pack", info.getProductId());
		assertEquals("o2", info.getCpOrderId());
		// The four values are joined with "|" so one assert checks them all: roleID, roleName,
		// roleLevel and serviceID, which becomes the server id.
		assertEquals("r7|Rin|12|3", info.getRoleId() + "|" + info.getRoleName() + "|" + info.getRoleLevel() + "|" + info.getServerId());
	}

	@Test
	public void roleData_loginGameReportsServer_upgradeLevelTracked() throws Exception {
		loggedIn("ivy");
		// A "loginGame" flow reports the role to the server. The record pairs the SDK account's
		// loginName with zoneID as gameServerId.
		GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"loginGame\",\"userID\":\"13\",\"roleID\":\"r9\",\"roleName\":\"Ivo\","
				+ "\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"vipExp\":\"0\",\"zoneID\":\"21\",\"zoneName\":\"S21\",\"roleCreateTime\":\"1\",\"money\":\"0\",\"power\":\"9\"}");
		idleUntil(() -> !SdkServerStandIn.roles.isEmpty());
		Map<String, String> role = SdkServerStandIn.roles.get(0);
		assertEquals("ivy|21|r9", role.get("loginName") + "|" + role.get("gameServerId") + "|" + role.get("roleId"));

		// Verbose logging makes AppsFlyer write the event payloads it builds to the log, which is
		// what the last wait searches for.
		AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
		GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"upgradeLevel\",\"userID\":\"13\",\"roleID\":\"r9\",\"roleName\":\"Ivo\","
				+ "\"roleLevel\":\"4\",\"vipLevel\":\"0\",\"vipExp\":\"0\",\"zoneID\":\"21\",\"zoneName\":\"S21\",\"roleCreateTime\":\"1\",\"money\":\"0\",\"power\":\"9\"}");
		// AppsFlyer, started at the SDK's init, sends the event (its servers are not reached here)
		idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("\"eventName\":\"af_level_achieved\"")));
	}

	@Test
	public void shareJson_reachesTheSharePluginWithItsFields_emptyJsonSharesNothing() throws Exception {
		// No login is needed for sharing, so the game is only started.
		GameStartSupport.runningGame();
		// Debug mode lets the share call log its fields under "gm99". Clearing the log first
		// leaves only this call's lines.
		ChannelPlatformInterfaceImpl.m_agentSDK.setDebugMode(true);
		ShadowLog.clear();
		assertEquals(0, GameApp.socialShareWithJson("{\"shareType\":\"FacebookForLink\",\"title\":\"Rin\",\"subTitle\":\"lv 12\","
				+ "\"content\":\"won\",\"link\":\"http://fzzj.gm99.com\",\"picUrl\":\"p.png\"}"));
		StringBuilder shared = new StringBuilder();
		// Each message is followed by "|", so the assert checks the order and the number of lines
		// as well as their text.
		ShadowLog.getLogsForTag("gm99").forEach(l -> shared.append(l.msg).append('|'));
		assertEquals("call share|title: Rin|subTitle: lv 12|content: won|link: http://fzzj.gm99.com|picUrl: p.png|", shared.toString());

		ShadowLog.clear();
		// An empty string still returns 0, but no share is logged.
		assertEquals(0, GameApp.socialShareWithJson(""));
		assertTrue(ShadowLog.getLogsForTag("gm99").isEmpty());
	}
}
