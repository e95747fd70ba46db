/*
 * Exercises the game's platform services under Robolectric: local alarms and notifications, camera
 * capture and crop, voice recording with upload and download, cloud and HTTP downloads, web pages,
 * and the Lua error and update logs. Each test starts from UpdateTestSupport.game(), which brings
 * up the shared game activity and the local update server; tests read and write that server's
 * files and requests. Native callbacks are captured rather than run: setUp swaps GameApp.mView for
 * a GlQueue that only records queued events, and tearDown puts the real view back. Tests wait on
 * the main looper with idleUntil and run recorded events by hand.
 */
package com.dorrolin.fantasy.game;

import static com.dorrolin.fantasy.update.UpdateTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.dorrolin.fantasy.update.UpdateTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private GameApp app;
	/**
	 * The real view, held so tearDown can restore it after each test has used the recorder.
	 */
	private GameView view;
	/**
	 * Records each Runnable the code queues for the GL thread; tests count these and run them.
	 */
	private UpdateTestSupport.GlQueue gl;

	@Before
	public void setUp() throws Exception {
		app = UpdateTestSupport.game();
		UpdateServerStandIn.reset();
		view = GameApp.mView;
		gl = new UpdateTestSupport.GlQueue();
		GameApp.mView = gl;
	}

	@After
	public void tearDown() {
		GameApp.mView = view;
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void alarm_postsNotificationOpeningTheGame_andRemoveCancelsIt() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Activity.ALARM_SERVICE);
		// The alarm is set a minute ahead, and the shadow keeps its trigger time exactly, so
		// equality holds.
		long at = System.currentTimeMillis() + 60000;
		LocalNotificationManager.addAlarmWithJson("{\"ltimemilsec\":\"" + at + "\",\"alarmid\":\"7\",\"msg\":\"Energy full\"}");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(at, alarm.triggerAtTime);
		// Delivers the alarm by hand: the receiver gets the intent saved in the scheduled
		// PendingIntent, as a firing alarm would pass it.
		new LocalNotificationBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		// The notification id comes from alarmid, so "7" in the JSON becomes notification 7.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Energy full", shadowOf(n).getContentText());
		assertEquals(app.getString(R.string.ledo_fantasy_app_name), shadowOf(n).getContentTitle());
		// Tapping the notification must open the running app's own activity class.
		assertEquals(app.getClass().getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		LocalNotificationManager.removeAlarmWithJson("{\"alarmid\":\"7\"}");
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void repeatingAlarms_intervalInSeconds_alsoWithoutTheApp_removeAllCancelsThem() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Activity.ALARM_SERVICE);
		long at = System.currentTimeMillis() + 60000;
		LocalNotificationManager.addRepeatingAlarmWithJson("{\"ltimemilsec\":\"" + at + "\",\"intervalsec\":\"86400\",\"alarmid\":\"8\",\"msg\":\"a\"}");
		// Clears the static game instance to show repeating alarms can be scheduled with no
		// GameApp; the finally block puts it back so later tests still find it.
		Field gameApp = GameApp.class.getDeclaredField("m_gameApp");
		gameApp.setAccessible(true);
		gameApp.set(null, null);
		try {
			LocalNotificationManager.addRepeatingAlarmWithJson("{\"ltimemilsec\":\"" + at + "\",\"intervalsec\":\"3600\",\"alarmid\":\"9\",\"msg\":\"b\"}");
		} finally {
			gameApp.set(null, app);
		}
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		// intervalsec is in seconds and the alarm interval in milliseconds: 86400 s × 1000 =
		// 86400000 ms, expected on the next scheduled alarm.
		assertEquals(86400000L, shadowOf(am).peekNextScheduledAlarm().interval);
		// An empty string is enough here; both alarms are expected to be cancelled whatever their
		// ids.
		LocalNotificationManager.removeAllAlarmWithJson("");
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void photo_needsStoragePermission_thenCaptureAndCropHandTheCroppedPathToNative() throws Exception {
		// Without WRITE_EXTERNAL_STORAGE, the camera activity started by takePhoto shows the
		// no-permission toast and finishes at once.
		GameApp.takePhoto();
		CameraActivity denied = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.noExternalWaritePermission), ShadowToast.getTextOfLatestToast());
		assertTrue(denied.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// as on a device, the public Pictures folder lies inside external storage (the FileProvider root)
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		// With the permission granted, takePicture goes through capture and then crop.
		GameApp.takePicture();
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult capture = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// A successful capture, even without result data, leads straight to the crop request.
		shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output is a PNG under MyCameraApp named IMG_ plus eight digits, an underscore
		// and six digits.
		assertTrue(out.getPath().matches(".*/MyCameraApp/IMG_\\d{8}_\\d{6}\\.png"));
		// After the crop returns OK, the activity finishes and hands exactly one event to native,
		// which is run to check that it completes without throwing.
		shadowOf(cam).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(cam.isFinishing());
		assertEquals(1, gl.events.size());
		gl.events.get(0).run();
	}

	@Test
	public void voiceMessage_recordedUploadedDownloadedBackAndPlayed() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ArcVoiceManager.InitSdkAndUserInfo("u1");
		File dir = new File(UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles");
		ArcVoiceManager.StartRecordingAudio("m1", "m1");
		// A short pause so some audio is captured before stopping.
		Thread.sleep(50);
		ArcVoiceManager.StopRecordingAudio();
		byte[] recorded = read(new File(dir, "m1.tmf"));
		// The .tmf file is the .pcm data behind a 44-byte header: a 1000-byte .pcm must give a
		// 1044-byte .tmf.
		assertTrue(recorded.length > 44 && new File(dir, "m1.pcm").length() == recorded.length - 44);
		ArcVoiceManager.UploadArcAudio("m1");
		// The upload completes asynchronously; GetDownLoadUrl stays empty until the server has
		// answered.
		idleUntil(() -> !ArcVoiceManager.GetDownLoadUrl().isEmpty());
		String url = ArcVoiceManager.GetDownLoadUrl();
		// The url is the server's BASE plus the stored path, so stripping BASE finds the uploaded
		// bytes, which must equal the recording.
		assertArrayEquals(recorded, UpdateServerStandIn.files.get(url.substring(UpdateServerStandIn.BASE.length())));
		ArcVoiceManager.DownloadArcAudioFromUrl(url, "m2");
		// Four queued events mark the download as done, and a fifth arrives once playback starts;
		// all of them are then run to check that each callback completes.
		idleUntil(() -> gl.events.size() == 4);
		assertArrayEquals(recorded, read(new File(dir, "m2.tmf")));
		ArcVoiceManager.StartPlayingAudioRecording("m2");
		idleUntil(() -> gl.events.size() == 5);
		for (Runnable r : gl.events) {
			r.run();
		}
	}

	@Test
	public void recording_withoutMicPermission_asksAndStartsNothing() throws Exception {
		// Without RECORD_AUDIO granted, starting and stopping a recording leaves no .tmf file and
		// asks the current activity for the permission instead.
		ArcVoiceManager.InitSdkAndUserInfo("u1");
		ArcVoiceManager.StartRecordingAudio("m3", "m3");
		ArcVoiceManager.StopRecordingAudio();
		assertFalse(new File(UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles/m3.tmf").exists());
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
				shadowOf(JniProxy.currentActivity).getLastRequestedPermission().requestedPermissions);
		// With no current activity, starting a recording must not throw; the activity is restored
		// in finally for later tests.
		Activity current = JniProxy.currentActivity;
		JniProxy.currentActivity = null;
		try {
			ArcVoiceManager.StartRecordingAudio("m3", "m3");
		} finally {
			JniProxy.currentActivity = current;
		}
	}

	@Test
	public void resourceIdByName_unknownTypeGivesZero() throws Exception {
		// "drawabel" is not a resource type, so the lookup yields 0 instead of failing.
		assertEquals(0, app.getUpdateResourceId("R.drawabel.sdk_notification_smallicon"));
	}

	@Test
	public void cloudDownload_savesFile_andFailureRemovesTheResidualFile() throws Exception {
		UpdateServerStandIn.files.put("/res/cloud.bin", "cloud".getBytes(StandardCharsets.UTF_8));
		File dir = new File(GameApp.getFileOutDir(), "cloud");
		qiniumanager.DownloadFile(UpdateServerStandIn.BASE + "/res/cloud.bin", dir.getPath(), "c.bin", 5000);
		// A single queued event marks the download as finished.
		idleUntil(() -> gl.events.size() == 1);
		assertEquals("cloud", new String(read(new File(dir, "c.bin")), StandardCharsets.UTF_8));
		// A 3-byte file already sits at the target name, and the server has no /res/none.bin; the
		// failed download must delete that leftover.
		File residual = new File(dir, "gone.bin");
		Files.write(residual.toPath(), new byte[3]);
		qiniumanager.DownloadFile(UpdateServerStandIn.BASE + "/res/none.bin", dir.getPath(), "gone.bin", 5000);
		idleUntil(() -> gl.events.size() == 2);
		assertFalse(residual.exists());
	}

	@Test
	public void webPages_loadAndGet_andPostReachesTheServer() throws Exception {
		String url = UpdateServerStandIn.BASE + "/res/page.html";
		GameApp.loadUrlWebview(url);
		LedowebviewActivity web = Robolectric.buildActivity(LedowebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The WebView loads the url passed in, unchanged.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.ledowebView)).getLastLoadedUrl());
		// With no history on the first page, back shows the firstpage toast instead of navigating.
		web.findViewById(R.id.ledowebviewBack).performClick();
		assertEquals(app.getString(R.string.firstpage), ShadowToast.getTextOfLatestToast());
		GameApp.getHttpUrl(url, "role=1&zone=2");
		web = Robolectric.buildActivity(LedowebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// getHttpUrl joins url and parameters with "?": page.html with role=1&zone=2 gives
		// page.html?role=1&zone=2.
		assertEquals(url + "?role=1&zone=2", shadowOf((WebView) web.findViewById(R.id.ledowebView)).getLastLoadedUrl());
		// The post is sent asynchronously, and the server stores its body under the request path,
		// so the test waits for that key.
		GameApp.postHttpUrl(UpdateServerStandIn.BASE + "/post/report", "a=1");
		idleUntil(() -> UpdateServerStandIn.files.containsKey("/post/report"));
		assertEquals("a=1", new String(UpdateServerStandIn.files.get("/post/report"), StandardCharsets.UTF_8));
	}

	@Test
	public void luaErrorLog_isFoundOnlyWhenTheLogHasOne() throws Exception {
		// The name is NativeCrashManager's own constant, so this is the file the check reads.
		File log = new File(UpdateEngineActivity.getAssetsOutDir(), NativeCrashManager._fileName_luaErrLordTestLog);
		Files.write(log.toPath(), "start\n[LUA ERROR] bad\n".getBytes(StandardCharsets.UTF_8));
		// A log with a "[LUA ERROR]" line is consumed: the file is deleted and the error flag set.
		NativeCrashManager.checkLuaErrorAndUploadLordTestLogIfNeed();
		assertFalse(log.exists());
		assertTrue(NativeCrashManager.isHaveLuaErrorWithUploadLordTestLog());
		Files.write(log.toPath(), "all fine\n".getBytes(StandardCharsets.UTF_8));
		// Rewritten without an error line, the check clears the flag again, so the flag follows
		// only the latest log.
		NativeCrashManager.checkLuaErrorAndUploadLordTestLogIfNeed();
		assertFalse(NativeCrashManager.isHaveLuaErrorWithUploadLordTestLog());
	}

	@Test
	public void updateLog_collectsLinesAndTheServerAddress() throws Exception {
		// The log file is created before lines are appended; its name is the package name plus
		// "_update.log".
		NativeCrashManager.createUpdateLogFile();
		NativeCrashManager.SDXLLog("step");
		NativeCrashManager.LogUpdateIPAddress("http://127.0.0.1/res/");
		File log = new File(UpdateEngineActivity.getAssetsOutDir(), app.getPackageName() + "_update.log");
		// Each message ends with a newline, and only the host of the server url is written, after
		// a "/", without scheme or path.
		assertEquals("step\nip address = /127.0.0.1\n", new String(read(log), StandardCharsets.UTF_8));
	}
}
