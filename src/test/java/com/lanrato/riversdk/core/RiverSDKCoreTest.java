/*
 * Tests the SDK core against SdkServerStandIn: PluginAgent.initSDK, DoRequestUtil.doPostRequest
 * and the resupply orders stored on the device. Before each test, setUp starts and resets the
 * server and builds a plain Activity as the game. waitFor runs the main looper until a condition
 * holds and fails after ten seconds. count tells how often a path appears in
 * SdkServerStandIn.requests. The results are read from the server's recorded requests, installs
 * and orders, and from the log, the dialogs and the started activities.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;
import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKCoreTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.start();
        SdkServerStandIn.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each round, so one that already holds returns at once.
        // The 20 ms sleep gives the SDK's background network work time to answer.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int count(String path) {
        // requests holds one path per request, and Collections.frequency counts the repeats of one
        // path.
        return Collections.frequency(SdkServerStandIn.requests, path);
    }

    @Test
    public void initSDK_answersTheGame_clearsTheSession_sendsInstallInfoOnce_andOffersANewerVersion() throws Exception {
        // Setting the server's latest version one above the installed versionCode makes init offer
        // the update dialog.
        SdkServerStandIn.latestVersionCode = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode + 1;
        // The user is marked logged in first, so the assert after init shows that init cleared the
        // session.
        UserInformation.getInstance().setLoginStatus(true);
        PluginAgent agent = new PluginAgent(new PluginUser(), new PluginIAP(), new PluginShare());
        agent.initSDK("", "", "", "", "", game, true, false, new HashMap<String, String>());

        assertFalse(PluginAgent.riverSDKApi.sqSDKhasLogin());
        String device = SDKInformation.getInstance().getDeviceId();
        assertNotNull(device);
        // PluginAgent logs the init callback's packageName, gid, pid, ptCode and device
        assertEquals("----------sqSDKInit-------------com.gm99.fzzj  :fzzj  :35 :gm99 :" + device,
                ShadowLog.getLogsForTag("gm99").get(0).msg);

        // The update dialog and the install record arrive asynchronously, so the test waits for
        // both together.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && SdkServerStandIn.installs.size() == 1);
        assertEquals("35", SdkServerStandIn.installs.get(0).get("gameId"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(ResourceUtils.getStringId(game, "a1_sdk_update_message")), shadowOf(dialog).getMessage());
        // The positive button starts an ACTION_VIEW intent for the server's downloadUrl, which the
        // next lines check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(SdkServerStandIn.downloadUrl), download.getData());

        // a second start checks the version again but sends no second install record
        PluginAgent.riverSDKApi.sqSDKInit(game, (code, params) -> { });
        // The second init repeats the version check, so /check_version reaches two.
        waitFor(() -> count("/check_version") == 2);
        // The pause gives a late second install request time to arrive before the count is
        // asserted.
        Thread.sleep(300);
        assertEquals(1, count("/installInfo"));
    }

    @Test
    public void doPostRequest_goesToTheLocalServer_onTheMainThread_andReportsRefusalsAndErrors() throws Exception {
        String ts = "1700000000000";
        Bundle fields = new Bundle();
        fields.putString("gameId", "35");
        fields.putString("gameCode", "fzzj");
        fields.putString("timeStamp", ts);
        // The sign is the MD5 of gameId, gameCode, timeStamp and SECRETKEY joined in that order,
        // for example "35" + "fzzj" + ts + key.
        fields.putString("sign", MD5Util.getMd5("35fzzj" + ts + SDKConfig.SECRETKEY));

        // The three posts go to different hosts, yet the last assert counts three requests, so
        // SdkServerStandIn answers each of them.
        Object answer = post("http://203.0.113.10:10155/installInfo", fields);
        assertEquals(1, ((JSONObject) answer).getInt("result"));
        assertEquals("android", SdkServerStandIn.installs.get(0).get("devicePlate"));

        // Without SECRETKEY the sign does not match. The server answers result 0 with "sign error"
        // and adds no install record.
        fields.putString("sign", MD5Util.getMd5("35fzzj" + ts));
        answer = post("https://store.vendor.example/installInfo", fields);
        assertEquals(0, ((JSONObject) answer).getInt("result"));
        assertEquals("sign error", ((JSONObject) answer).getString("msg"));
        assertEquals(1, SdkServerStandIn.installs.size());

        // An unknown path gets a 404, which reaches callbackError as exception text with the
        // "error:" prefix added by post.
        assertEquals("error:java.lang.IllegalStateException: HTTP 404", post("https://service.vendor.example/no_such_call", fields));
        assertEquals(3, SdkServerStandIn.requests.size());
    }

    private Object post(String url, Bundle fields) throws Exception {
        final List<Object> answers = new ArrayList<>();
        // The first answer from either callback is collected. callbackSuccess also asserts that it
        // runs on the main looper.
        DoRequestUtil.getInstance().doPostRequest(game, url, new RequestEntity(fields), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.add(result);
            }

            @Override
            public void callbackError(String error) {
                answers.add("error:" + error);
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void resupplyAtInit_keepsTheOrderWhileTheStoreIsDown_thenDeliversIt() throws Exception {
        // The server holds order GP7 as "paying". This same map object is checked for "delivered"
        // at the end.
        Map<String, String> order = new HashMap<>();
        order.put("productId", "gem_60");
        order.put("status", "paying");
        SdkServerStandIn.orders.put("GP7", order);
        String purchaseData = "{\"productId\":\"gem_60\",\"developerPayload\":\"GP7\"}";
        String ts = "1700000000000";
        Bundle fields = new Bundle();
        fields.putString("gameId", "35");
        fields.putString("productId", "gem_60");
        fields.putString("timeStamp", ts);
        // This sign is the MD5 of SECRETKEY, purchaseData, dataSignature, orderId and timeStamp
        // joined in that order.
        fields.putString("sign", MD5Util.getMd5(SDKConfig.SECRETKEY + purchaseData + "sig" + "GP7" + ts));
        fields.putString("purchaseData", purchaseData);
        fields.putString("dataSignature", "sig");
        fields.putString("orderId", "GP7");
        fields.putString("gameCode", "fzzj");
        fields.putString("retry", "0");
        Map<String, Object> params = new HashMap<>();
        params.put("RESUPPLY_URL", "https://store.vendor.example/google_play/callback");
        params.put("PURCHASE_INFO", new Purchase(purchaseData, "sig"));
        params.put("REQUESTENTITY", new RequestEntity(fields));
        PurchaseDao dao = new PurchaseDao();
        // The order is stored on the device before init, so each sqSDKInit below finds it and
        // sends its callback.
        dao.addResupplyOrder(game, params);

        RiverSDKApi api = new RiverSDKApi("gm99");
        // With storeDown set, the server refuses the purchase callback, and the order must stay
        // stored.
        SdkServerStandIn.storeDown = true;
        api.sqSDKInit(game, (code, p) -> { });
        waitFor(() -> count("/google_play/callback") == 1);
        // After the single callback request, the pause and idle let the refusal be handled before
        // the stored orders are counted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dao.getResupplyOrders(game).size());

        SdkServerStandIn.storeDown = false;
        // The second init retries with the store up, and the test waits until the stored list is
        // empty.
        api.sqSDKInit(game, (code, p) -> { });
        waitFor(() -> dao.getResupplyOrders(game).isEmpty());
        assertEquals("delivered", order.get("status"));
    }
}
