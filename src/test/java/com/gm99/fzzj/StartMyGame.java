/*
 * Launches the activity that the manifest's launcher entry names, runs it under Robolectric with
 * UpdateServerStandIn and SdkServerStandIn started, and follows it to the running game view. At
 * each stage it prints the visible texts and writes a PNG under target. start sets a wifi network
 * and creates the activity. It then hooks the content view so that each update screen added later
 * reports its text changes. After that it drives the rest of the lifecycle and waits for the game
 * view. run is the looper loop behind every wait. texts and collect gather the visible strings of
 * the window and of any showing dialog, which both show and the text watcher use.
 */
package com.gm99.fzzj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameStartSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServerStandIn;
import standin.UpdateServerStandIn;

/**
 * The README's start command (not a test: surefire runs it only when named):
 * MyGame launched through its manifest's launcher entry in Robolectric, with the stand-in servers, followed from the
 * splash through the update screen to the running game view; prints what each screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMyGame {

	@Test
	public void start() throws Exception {
		UpdateServerStandIn.start();
		SdkServerStandIn.start();
		// A MAIN/LAUNCHER intent limited to this package resolves only to activities the manifest
		// declares for it. The first match is used, and an empty result makes get(0) throw.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = launchers.get(0).activityInfo.name;
		System.out.println("launcher activity from the manifest: " + name);
		// The activity receives the same intent, now aimed at the resolved class, just as a
		// launcher would deliver it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main.setClassName(RuntimeEnvironment.getApplication(), name));
		// the device's network as a device names it (Robolectric's default has no type name)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// mTypeName has no public setter, so reflection writes "WIFI" into the network info.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Only onCreate has run at this point. start and resume come after the listener is
		// attached, so views added during them are caught.
		final Activity activity = controller.create().get();
		// A one-element array lets the anonymous listeners replace the last printed texts. It
		// starts as the splash screen's texts.
		final String[] last = { show(activity, "splash", null) };
		// the update screen comes and goes while the main looper runs: show it at each change of its texts
		((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// Only the update screen's info and percent labels are watched. An added child
				// without them gets no watcher.
				for (int id : new int[] { com.dorrolin.fantasy.game.R.id.textViewInfo, com.dorrolin.fantasy.game.R.id.textViewPercent }) {
					TextView text = child.findViewById(id);
					if (text != null)
						text.addTextChangedListener(new TextWatcher() {
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							public void afterTextChanged(Editable s) {
								String now = texts(activity);
								// The full visible text set is compared with the last one printed,
								// so a change that leaves the screen's texts the same prints and
								// saves nothing.
								if (!now.equals(last[0]))
									last[0] = show(activity, "update", now);
							}
						});
				}
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// The rest of the lifecycle runs here. The update screen appears and changes during these
		// steps and during the run loop below.
		controller.start().postCreate(null).resume().visible();
		// Waits up to a minute. If no game view appears, the method ends without failing, after
		// printing only the splash and update stages.
		run(() -> GameApp.mView != null && GameStartSupport.gameViewShown((GameApp) activity));
		if (GameApp.mView != null) {
			GameStartSupport.frames(); // the display's part: the renderer's surface and first frames
			// This may time out. The line printed next then reports false instead of failing.
			run(() -> GameStartSupport.launchImage((GameApp) activity).getVisibility() != View.VISIBLE);
			System.out.println("[game] " + GameApp.mView.getClass().getSimpleName() + " running, launch image hidden: "
					+ (GameStartSupport.launchImage((GameApp) activity).getVisibility() != View.VISIBLE));
			show(activity, "game", null);
		}
	}

	/** runs the main looper until done holds, a minute at most */
	private static void run(BooleanSupplier done) throws InterruptedException {
		// The deadline uses wall-clock time. When it passes, the method just returns, so callers
		// must check done again themselves.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			// One pending task runs at a time, so done is checked between tasks. When the looper
			// is idle, 5 ms of real time passes for background threads and the looper clock moves
			// 5 ms so that delayed posts fire.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
			}
		}
	}

	private static String show(Activity activity, String stage, String texts) {
		View screen = activity.getWindow().getDecorView();
		// A showing dialog has its own window, and it is drawn on top of the activity's bitmap
		// further down.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			screen = dialog.getWindow().getDecorView();
		if (texts == null)
			texts = texts(activity);
		System.out.println("[" + stage + "] " + activity.getClass().getSimpleName() + " shows: " + texts);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap;
		// An attached decor is measured at exactly its current size and laid out again, so views
		// changed since the last pass are drawn in place.
		if (decor.isAttachedToWindow()) { // lay out what changed since the last frame
			decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		}
		// A width of 0 means the window has not been laid out yet. A 480x320 bitmap is then filled
		// by drawing only the decor's background drawable.
		if (decor.getWidth() == 0) { // not shown yet: the window's background (the theme's splash) is what the screen shows
			bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
			decor.getBackground().setBounds(0, 0, 480, 320);
			decor.getBackground().draw(new Canvas(bitmap));
		} else {
			bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
		}
		// The dialog's decor is drawn onto the same bitmap at its origin.
		if (screen != decor)
			screen.draw(new Canvas(bitmap));
		// There is one file per stage name. Each "update" call overwrites the previous one, so
		// only the last update screen stays on disk.
		File png = new File("target/screen-" + stage + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("[" + stage + "] screenshot: " + png.getAbsolutePath());
		// The texts are returned so the caller can keep them as the last ones shown.
		return texts;
	}

	private static String texts(Activity activity) {
		List<String> found = new ArrayList<>();
		// The activity's texts come first and a showing dialog's texts follow, which fixes the
		// order that is compared between calls.
		collect(activity.getWindow().getDecorView(), found);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), found);
		// List.toString gives the "[a, b]" form that is both printed and compared.
		return found.toString();
	}

	private static void collect(View view, List<String> found) {
		// A hidden view skips its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// TextViews with empty text are not collected.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
	}
}
