/*
 * Launches MyGame through GameStartSupport, which first clears the per-process statics, and
 * follows it from splash through the update screen into the running game. Later tests check how
 * the running game handles back, engine dialogs, the first-play marker, a repeated start request
 * and the run image. GameStartSupport.frames plays the GL thread, and idleUntil drives the main
 * looper until a condition holds. Engine callbacks are observed through log lines under the "fzzj"
 * tag.
 */
package com.gm99.fzzj;

import static com.dorrolin.fantasy.game.GameStartSupport.gameViewShown;
import static com.dorrolin.fantasy.game.GameStartSupport.idleUntil;
import static com.dorrolin.fantasy.game.GameStartSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameStartSupport;
import com.dorrolin.fantasy.game.IcefireHelper;
import com.dorrolin.fantasy.game.LordRender;
import com.dorrolin.fantasy.game.R;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInGL10;
import standin.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyGameStartTest {

	@Test
	public void launch_splashThenUpdateScreenThenRunningGame() throws Exception {
		MyGame game = launch();
		// SDK init runs within onCreate, so it already holds right after launch.
		assertTrue("SDK initialised during onCreate", game.isInitSDKSuccess());
		// the splash ends on its own thread; the update screen then runs to NotifyEnd and the game view
		idleUntil(() -> gameViewShown(game));
		// By the time the game view shows, the splash, the network check and the library copy have
		// all completed.
		assertTrue(game.isSplashEnd() && game.isCheckNetworkOK() && UpdateEngineActivity.mHasCopiedSo);
		assertTrue(UpdateServerStandIn.requests.contains("GET /res/version.meta"));
		assertNull("update screen gone", game.findViewById(R.id.textViewPercent));

		// Two drawn frames make the renderer init the native side, hide the launch image and
		// report the GPU name of the GL in use.
		GameStartSupport.frames();
		idleUntil(() -> GameStartSupport.launchImage(game).getVisibility() == android.view.View.INVISIBLE);
		assertTrue(GameApp.s_GameJniInited);
		assertEquals(StandInGL10.NAME, game.getGPUName());

		// a renderer made again in this process (a recreated activity) draws and hides its launch image
		GameStartSupport.launchImage(game).setVisibility(View.VISIBLE);
		// A fresh renderer that draws without onSurfaceCreated must still hide the image shown
		// again.
		new LordRender(game).onDrawFrame(StandInGL10.create());
		idleUntil(() -> GameStartSupport.launchImage(game).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void noNetwork_dialog_retryWithNetworkStartsAndStopDoesNotExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, startup stops at a dialog before any game view exists.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MyGame> controller = GameStartSupport.launchController();
		MyGame game = controller.get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(game.isCheckNetworkOK());
		assertNull(GameApp.mView);

		// The network comes back before the negative button, which retries the check.
		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> gameViewShown(game));
		assertTrue(game.isCheckNetworkOK());

		// the network flag is back on after the retry, so stopping the game does not exit it
		GameStartSupport.exitBlocked(() -> controller.pause().stop());
	}

	@Test
	public void backKey_engineDeclines_exitDialog_noStays() throws Exception {
		MyGame game = GameStartSupport.runningGame();
		// A full press, down then up; the engine is asked first, as the log line shows, and when
		// it declines the exit dialog opens.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exittip), shadowOf(dialog).getMessage().toString());
		assertTrue(ShadowLog.getLogsForTag("fzzj").stream().anyMatch(l -> l.msg.equals("lua HandlePressGoback()")));

		// The negative button dismisses the dialog and keeps the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void firstPlayMarker_setOnFirstStartOnly() throws Exception {
		MyGame first = launch();
		assertEquals(1, GameApp.IsFirstPlayGame());
		idleUntil(() -> gameViewShown(first));
		// A second launch in the same test reports 0.
		MyGame second = launch();
		assertEquals(0, GameApp.IsFirstPlayGame());
		idleUntil(() -> gameViewShown(second));
	}

	@Test
	public void startRequestAfterStart_doesNotRunTheUpdateAgain() throws Exception {
		MyGame game = GameStartSupport.runningGame();
		game.onStartGame();
		// idleUntil with a condition already true returns at once; the idle that follows flushes
		// queued work before the check.
		idleUntil(() -> true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(gameViewShown(game));
	}

	@Test
	public void engineDialogs_messageAndEditBox_textBackToEngineWithinMaxLength() throws Exception {
		GameStartSupport.runningGame();
		IcefireHelper.showDialog("Notice", "Server busy");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// "heroic name" has 11 characters; the result logged is its first 8, "heroic n".
		IcefireHelper.showEditTextDialog("Name", "", 6, 1, 1, 8);
		idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(box).getView()).setText("heroic name");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowLog.getLogsForTag("fzzj").stream().anyMatch(l -> l.msg.equals("edit result heroic n")));
	}

	@Test
	public void runImage_shownByEngine_tapOnItPlaysTheTouchAnimation() throws Exception {
		MyGame game = GameStartSupport.runningGame();
		game.setRunImageVisible(true);
		// Child 2 of the view's parent is the run image, while child 1 is the launch image.
		View bear = ((ViewGroup) GameApp.mView.getParent()).getChildAt(2);
		idleUntil(() -> bear.getBackground() != null);
		assertEquals(R.anim.loading, shadowOf(bear.getBackground()).getCreatedFromResId());

		DisplayMetrics m = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(m);
		// Taps the image's centre, 60 dp from the right edge and 10 dp from the bottom: for width
		// 1280, density 2 and image width 100, x = 1280 − 120 − 50 = 1110.
		float x = m.widthPixels - 60 * m.density - bear.getLayoutParams().width / 2;
		float y = m.heightPixels - 10 * m.density - bear.getLayoutParams().height / 2;
		GameApp.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The touch switches the background to the loadingtouch animation.
		idleUntil(() -> shadowOf(bear.getBackground()).getCreatedFromResId() == R.anim.loadingtouch);
	}
}
