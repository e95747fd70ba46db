/*
 * Robolectric tests drive the GM99 in-app purchase from the game's call on RiverSDKApi through
 * PurchaseActivity. They check what the game's callback receives, which paths SdkServerStandIn
 * saw, and which purchases InAppBillingService still holds. Server and store state are static and
 * outlive a test, so setUp resets the server and consumes every owned purchase before each test.
 * waitFor idles the main looper while background work finishes, so callbacks posted to the main
 * thread get run.
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.PurchaseActivity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GM99PurchaseTest {

    private Activity game;
    /**
     * Every SDK answer, in order, as "code:productId" on success (code 1) and "code:msg"
     * otherwise, e.g. "1:gem_60" or "-1002:product not found"; tests compare against these
     * strings.
     */
    private final List<String> results = new ArrayList<>();
    private final SDKCallback recorder = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> params) {
            results.add(code + ":" + (code == 1 ? params.get("productId") : params.get("msg")));
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.start();
        SdkServerStandIn.reset();
        // The buy screen is left unpaid unless a test sets paid. Purchases still owned from an
        // earlier test are consumed by the purchaseToken inside their purchase JSON (index 0),
        // because the owned map is static.
        InAppBillingService.paid = false;
        for (String[] owned : InAppBillingService.getPurchases()) {
            InAppBillingService.consumePurchase(new org.json.JSONObject(owned[0]).getString("purchaseToken"));
        }
        // A plain activity plays the game; the SDK is initialised against it with SDKConfig's
        // class name, whose GOOGLE_API_KEY buy later expects in the purchase intent.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInformation.getInstance().init(game, "com.lanrato.riversdk.core.config.SDKConfig");
    }

    private void login() {
        // Marks "buyer" as logged in and registers a session for it on the server; the
        // delivered-order test expects this name as loginName.
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("buyer");
        SdkServerStandIn.sessions.put("buyer", "session");
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to ten seconds, failing with "timed out"; each round runs everything queued
        // on the main looper, then sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** sqSDKInAppPurchase as the game calls it (past the SDK's fast-click guard), then the purchase activity it starts */
    private Activity buy(String productId) throws Exception {
        Thread.sleep(1001);
        new RiverSDKApi("gm99").sqSDKInAppPurchase(game, "r1", "Hero", "12", "7", productId, "cp-1", "", recorder);
        // The SDK starts PurchaseActivity asynchronously and Robolectric only records the started
        // intent, so the test takes that intent and builds the activity itself, which is what runs
        // the store flow.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKConfig.GOOGLE_API_KEY, intent.getStringExtra("GOOGLE_API_KEY"));
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    private static int count(String path) {
        // How many times the server received a request on this path, counted over
        // SdkServerStandIn.requests.
        return Collections.frequency(SdkServerStandIn.requests, path);
    }

    @Test
    public void thirdPaymentOpen_choiceDialog_closeAnswersTheGame_googlePlayAndRechargeOpenTheirPages() throws Exception {
        login();
        // With third payment open on the server, each purchase call shows GM99ThirdPaymentDialog
        // instead of starting the store; the loop makes one purchase per button, clicks it and
        // records the activity that click started, null when none.
        SdkServerStandIn.thirdPaymentOpen = true;
        String[] buttons = {"ivClose", "layout_google_play", "layout_third_payment"};
        List<Intent> started = new ArrayList<>();
        for (String button : buttons) {
            Thread.sleep(1001);
            new RiverSDKApi("gm99").sqSDKInAppPurchase(game, "r1", "Hero", "12", "7", "gem_60", "cp-1", "", recorder);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof GM99ThirdPaymentDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ResourceUtils.getResourceId(game, button)).performClick();
            assertFalse(dialog.isShowing());
            started.add(shadowOf(game).getNextStartedActivity());
        }
        // Only the close button answers the game, and not with success (a code starting with '1');
        // Google Play starts PurchaseActivity, which is never built here so it adds no answer, and
        // the recharge button opens WebViewActivity on a URL containing "mobile".
        assertEquals(1, results.size());
        assertNotEquals('1', results.get(0).charAt(0));
        assertEquals(null, started.get(0));
        assertEquals(PurchaseActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertTrue(started.get(2).getStringExtra("URL").contains("mobile"));
    }

    @Test
    public void googlePlayAsShipped_isUnpaid_gameToldAndNoGoodsSent() throws Exception {
        login();
        // paid is false, so InAppBillingService.buy answers RESULT_USER_CANCELED: the order is
        // still submitted once, but no callback request follows and nothing is left owned.
        Activity purchase = buy("gem_60");
        waitFor(purchase::isFinishing);

        assertEquals(1, results.size());
        assertNotEquals('1', results.get(0).charAt(0));
        assertEquals(1, count("/google_play/submit"));
        assertEquals(0, count("/google_play/callback"));
        assertTrue(InAppBillingService.getPurchases().isEmpty());
    }

    @Test
    public void paid_getsOrderId_sendsGoods_consumes_andAnswersTheGameWithTheProduct() throws Exception {
        login();
        // With paid set the store returns purchase data; the server marks the order delivered with
        // the account and cp order id, the purchase is consumed and the game is answered with the
        // product id.
        InAppBillingService.paid = true;
        Activity purchase = buy("gem_60");
        waitFor(purchase::isFinishing);

        assertEquals(Collections.singletonList("1:gem_60"), results);
        Map<String, String> order = SdkServerStandIn.orders.values().iterator().next();
        assertEquals("delivered", order.get("status"));
        assertEquals("buyer", order.get("loginName"));
        assertEquals("cp-1", order.get("cpOrderId"));
        assertTrue(InAppBillingService.getPurchases().isEmpty());
    }

    @Test
    public void olderUnconsumedPurchase_isDeliveredFirst_thenTheNewOne() throws Exception {
        login();
        InAppBillingService.paid = true;
        // Sets up an earlier purchase: a server order "GP-old" for gem_10 and an unconsumed store
        // purchase whose developer payload is that order id. The same map object is stored in
        // orders, so the test can read the status written into it.
        Map<String, String> old = new HashMap<>();
        old.put("productId", "gem_10");
        SdkServerStandIn.orders.put("GP-old", old);
        InAppBillingService.buy(game.getPackageName(), "gem_10", "GP-old");

        Activity purchase = buy("gem_60");
        waitFor(purchase::isFinishing);

        // The owned gem_10 is delivered and answered before the new gem_60, and both are consumed.
        assertEquals(java.util.Arrays.asList("1:gem_10", "1:gem_60"), results);
        assertEquals("delivered", old.get("status"));
        assertTrue(InAppBillingService.getPurchases().isEmpty());
    }

    @Test
    public void sendGoodsTransportError_keepsTheOrderForResupply_nextRoleReportDeliversIt() throws Exception {
        login();
        InAppBillingService.paid = true;
        Thread.sleep(1001);
        new RiverSDKApi("gm99").sqSDKInAppPurchase(game, "r1", "Hero", "12", "7", "gem_60", "cp-1", "", recorder);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Only create() is run and the main looper is not idled, so work the purchase posts to the
        // main thread waits; the loop below gives the order request up to 10 s (500 × 20 ms) to
        // reach the server.
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).create().get();
        for (int i = 0; i < 500 && SdkServerStandIn.orders.isEmpty(); i++) {
            Thread.sleep(20); // the main looper stays paused: the order id is not handled before the store goes down
        }
        // With the store down, sending goods fails after the order exists; the order is kept for
        // resupply in PurchaseDao instead of being answered, and the store purchase stays
        // unconsumed.
        SdkServerStandIn.storeDown = true;
        PurchaseDao dao = new PurchaseDao();
        waitFor(() -> dao.getResupplyOrders(game).size() == 1);

        assertTrue(results.isEmpty());
        assertEquals(1, InAppBillingService.getPurchases().size());
        // A notice is shown; its positive button finishes the purchase activity.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchase.isFinishing());

        // With the store back, reporting the server code starts resupply: a new alert appears,
        // distinct from the first notice, and confirming it delivers the kept order and empties
        // the resupply list.
        SdkServerStandIn.storeDown = false;
        new RiverSDKApi("gm99").sqSDKReportServerCode(game, "7", "r1", "Hero");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dao.getResupplyOrders(game).isEmpty());
        assertEquals("delivered", SdkServerStandIn.orders.values().iterator().next().get("status"));

        // the resupplied purchase was consumed: the next purchase does not deliver it again
        Activity next = buy("gem_10");
        waitFor(next::isFinishing);
        // Only gem_10 is answered here, since the resupplied order added no answer to results; two
        // deliveries were made in all, one per purchase.
        assertEquals(Collections.singletonList("1:gem_10"), results);
        assertEquals(2, SdkServerStandIn.deliveries.size());
    }

    @Test
    public void productTheStoreDoesNotSell_isNotFound_andNoOrderIsPlaced() throws Exception {
        login();
        // InAppBillingService.getSkuDetails skips an empty SKU, so the SDK answers -1002 "product
        // not found" and never submits an order.
        Activity purchase = buy("");
        waitFor(purchase::isFinishing);
        assertEquals(Collections.singletonList("-1002:product not found"), results);
        assertEquals(0, count("/google_play/submit"));
    }
}
