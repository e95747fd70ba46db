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
import android.view.KeyEvent;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameStartSupport;
import com.dorrolin.fantasy.game.R;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.security.Permission;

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
		assertTrue("SDK initialised during onCreate", game.isInitSDKSuccess());
		// the splash ends on its own thread; the update screen then runs to NotifyEnd and the game view
		idleUntil(() -> gameViewShown(game));
		assertTrue(game.isSplashEnd() && game.isCheckNetworkOK() && UpdateEngineActivity.mHasCopiedSo);
		assertTrue(UpdateServerStandIn.requests.contains("GET /res/version.meta"));
		assertNull("update screen gone", game.findViewById(R.id.textViewPercent));

		GameStartSupport.frames();
		idleUntil(() -> GameStartSupport.launchImage(game).getVisibility() == android.view.View.INVISIBLE);
		assertTrue(GameApp.s_GameJniInited);
		assertEquals(StandInGL10.NAME, game.getGPUName());
	}

	@Test
	public void noNetwork_dialog_retryWithNetworkStartsAndStopDoesNotExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MyGame> controller = GameStartSupport.launchController();
		MyGame game = controller.get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(game.isCheckNetworkOK());
		assertNull(GameApp.mView);

		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> gameViewShown(game));
		assertTrue(game.isCheckNetworkOK());

		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			controller.pause().stop();
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void backKey_engineDeclines_exitDialog_noStays() throws Exception {
		MyGame game = GameStartSupport.runningGame();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exittip), shadowOf(dialog).getMessage().toString());
		assertTrue(ShadowLog.getLogsForTag("fzzj").stream().anyMatch(l -> l.msg.equals("lua HandlePressGoback()")));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void firstPlayMarker_setOnFirstStartOnly() throws Exception {
		MyGame first = launch();
		assertEquals(1, GameApp.IsFirstPlayGame());
		idleUntil(() -> gameViewShown(first));
		MyGame second = launch();
		assertEquals(0, GameApp.IsFirstPlayGame());
		idleUntil(() -> gameViewShown(second));
	}

	@Test
	public void startRequestAfterStart_doesNotRunTheUpdateAgain() throws Exception {
		MyGame game = GameStartSupport.runningGame();
		game.onStartGame();
		idleUntil(() -> true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(gameViewShown(game));
	}
}
