package com.dorrolin.fantasy.update;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameView;
import com.gm99.fzzj.MyGame;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.UpdateServerStandIn;

/** Starts the game once per process (its activity is single-instance) and waits on the main looper. */
public final class UpdateTestSupport {
	/** stands in for the GL thread: records what Java queues for native */
	public static class GlQueue extends GameView {
		public final List<Runnable> events = new CopyOnWriteArrayList<Runnable>();

		public GlQueue() {
			super(GameApp.getApp());
		}

		@Override
		public void queueEvent(Runnable r) {
			events.add(r);
		}
	}

	public static GameApp game() throws Exception {
		for (int i = 0;; i++) {
			try {
				UpdateServerStandIn.start();
				break;
			} catch (BindException busy) {
				// another test run on this machine holds the port
				if (i > 600) {
					throw busy;
				}
				Thread.sleep(1000);
			}
		}
		if (GameApp.getApp() == null) {
			UpdateServerStandIn.reset();
			Robolectric.buildActivity(MyGame.class).setup();
			idleUntil(() -> GameApp.mView != null);
		}
		// the game activity outlives its test: let it start activities through this test's instrumentation
		Field f = Activity.class.getDeclaredField("mInstrumentation");
		f.setAccessible(true);
		f.set(GameApp.getApp(), ShadowInstrumentation.getInstrumentation());
		return GameApp.getApp();
	}

	/** runs the resource update again as a fresh process would, from GameApp.startGame */
	public static GameApp startUpdate() throws Exception {
		GameApp app = game();
		setStatic("m_HasNewVersion", false);
		setStatic("m_UpdateFlag", false);
		app.startGame();
		return app;
	}

	static void setStatic(String name, Object value) throws Exception {
		Field f = UpdateEngineActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}
}
