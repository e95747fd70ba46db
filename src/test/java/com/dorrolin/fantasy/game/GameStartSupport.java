package com.dorrolin.fantasy.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.gm99.fzzj.ChannelPlatformInterfaceImpl;
import com.gm99.fzzj.MyGame;

import java.lang.reflect.Field;
import java.net.BindException;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.SdkServerStandIn;
import standin.StandInGL10;
import standin.UpdateServerStandIn;

/** Launches MyGame as a new process would and plays the display's part for the GL thread. */
public final class GameStartSupport {

	/** clears what a new process starts without (the game keeps one instance per process), then launches MyGame */
	public static MyGame launch() throws Exception {
		return launchController().get();
	}

	public static ActivityController<MyGame> launchController() throws Exception {
		servers();
		UpdateServerStandIn.reset();
		set(GameApp.class, "sHasLaunched", false);
		set(GameApp.class, "s_GameJniInited", false);
		set(GameApp.class, "s_hasCheckFirstPlayCurInstall", false);
		set(GameApp.class, "s_strFileOutDir", "");
		for (String f : new String[] { "mView", "m_launchView", "m_loadingRunView", "m_bearRunanim" })
			set(GameApp.class, f, null);
		for (String f : new String[] { "m_UpdateActivity", "m_AssetsDir", "m_ApkDir" })
			set(UpdateEngineActivity.class, f, null);
		set(UpdateEngineActivity.class, "mHasCopiedSo", false);
		set(UpdateEngineActivity.class, "m_UpdateFlag", false);
		set(UpdateEngineActivity.class, "m_HasNewVersion", false);
		set(ChannelPlatformInterfaceImpl.class, "m_agentSDK", null);
		return Robolectric.buildActivity(MyGame.class).setup();
	}

	/** the stand-in servers of this test run (waits while another run on this machine holds their ports) */
	private static void servers() throws Exception {
		for (int i = 0;; i++) {
			try {
				UpdateServerStandIn.start();
				SdkServerStandIn.start();
				return;
			} catch (BindException e) {
				if (i == 600)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	/** a launched game past its update, its first frames drawn */
	public static MyGame runningGame() throws Exception {
		MyGame game = launch();
		idleUntil(() -> gameViewShown(game));
		frames();
		idleUntil(() -> launchImage(game).getVisibility() == View.INVISIBLE);
		return game;
	}

	public static boolean gameViewShown(GameApp game) {
		return GameApp.mView != null && GameApp.mView.getParent() != null
				&& ((View) GameApp.mView.getParent()).getParent() == game.findViewById(android.R.id.content);
	}

	public static View launchImage(GameApp game) {
		return ((ViewGroup) GameApp.mView.getParent()).getChildAt(1);
	}

	/** as a device would: on the GL thread, the renderer gets its surface and two frames */
	public static void frames() {
		final LordRender renderer = GameApp.mView.mlordrender;
		final GL10 gl = StandInGL10.create();
		GameApp.mView.queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(gl, null);
				renderer.onSurfaceChanged(gl, 1280, 720);
				renderer.onDrawFrame(gl);
				renderer.onDrawFrame(gl);
			}
		});
	}

	/** runs the main looper one task at a time until done holds */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(5);
				looper.idleFor(java.time.Duration.ofMillis(5));
			}
		}
	}

	public interface Action {
		void run() throws Exception;
	}

	/** runs action with System.exit turned into a SecurityException ("exit <status>") */
	public static void exitBlocked(Action action) throws Exception {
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
			action.run();
		} finally {
			System.setSecurityManager(old);
		}
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
