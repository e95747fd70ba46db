/*
 * Drives the resource and apk update from GameApp.startGame against the local update server; each
 * test sets that server's versions, files and failure switches before starting. Outcomes are read
 * from the update screen's text views, the alert dialogs it shows, the files left under the assets
 * output dir and the requests the server logged. awaitGameView treats the update as done once the
 * libraries are copied and the percent view has left the activity. awaitDialog waits for a dialog
 * with one formatted message. The downloader and apk-service tests call those classes directly.
 */
package com.dorrolin.fantasy.update;

import static com.dorrolin.fantasy.update.UpdateTestSupport.idleUntil;
import static com.dorrolin.fantasy.update.UpdateTestSupport.startUpdate;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameStartSupport;
import com.dorrolin.fantasy.game.GameView;
import com.dorrolin.fantasy.game.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineTest {
	/**
	 * Url prefix of the server's /res/ folder.
	 */
	private static final String RES = UpdateServerStandIn.BASE + "/res/";

	@Before
	public void setUp() throws Exception {
		UpdateTestSupport.game();
		UpdateServerStandIn.reset();
	}

	private static int localVersion() throws Exception {
		// The installed version is the number in the version attribute of the first matching tag
		// in artres/version.meta, e.g. <meta version="12"> gives 12; with no such tag the test
		// fails.
		String meta = new String(Files.readAllBytes(new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/version.meta").toPath()));
		Matcher m = Pattern.compile("<\\w+ version=\"(\\d+)\"").matcher(meta);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private static TextView text(int id) {
		return (TextView) GameApp.getApp().findViewById(id);
	}

	private static void awaitGameView() throws Exception {
		// mHasCopiedSo alone is not enough: with a pending apk update it turns true while the
		// update screen stays.
		idleUntil(() -> UpdateEngineActivity.mHasCopiedSo && GameApp.getApp().findViewById(R.id.textViewPercent) == null);
	}

	private static AlertDialog awaitDialog(int message, Object... args) throws Exception {
		// The expected text is built with the same format arguments, so a dialog still showing an
		// earlier message is not taken.
		String text = GameApp.getApp().getString(message, args);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void noNewerVersion_endsInGameView() throws Exception {
		startUpdate();
		// The views are captured before the update ends, since they leave the activity along with
		// the update screen.
		TextView cur = text(R.id.textViewCurVer), latest = text(R.id.textViewNewVer), pct = text(R.id.textViewPercent);
		awaitGameView();
		assertEquals(String.valueOf(localVersion()), cur.getText().toString());
		// With nothing newer on the server, the latest-version view reads "0".
		assertEquals("0", latest.getText().toString());
		assertEquals("100%", pct.getText().toString());
		// The channel's apk version file is requested even when no update follows.
		assertTrue(UpdateServerStandIn.requests.contains("GET /apk/plat_gm99_1com_gm99_fzzj.json"));
	}

	@Test
	public void newerApk_showsUpdateDialog_whoseButtonOpensTheStore() throws Exception {
		// A server version code of 100, above the installed app's, brings up the immediate-update
		// dialog.
		UpdateServerStandIn.serverVersionCode = 100;
		GameApp app = startUpdate();
		AlertDialog dialog = awaitDialog(R.string.strinfo_update_immediate);
		assertEquals(UpdateServerStandIn.BASE + "/apk/fzzj.apk", AppUpdateManager.m_APKURL);
		// The libraries still get copied, yet the activity stays on the update screen behind the
		// dialog.
		idleUntil(() -> UpdateEngineActivity.mHasCopiedSo);
		assertNotNull("stays on the update screen", app.findViewById(R.id.textViewPercent));
		try {
			// The positive button ends in System.exit; exitBlocked turns that into a
			// SecurityException, caught here so the test can check the store intent started first.
			GameStartSupport.exitBlocked(() -> {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			});
		} catch (SecurityException expected) {
		}
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.gm99.fzzj", store.getDataString());
	}

	@Test
	public void largeUpdate_goOn_downloadsVerifiesInstallsAndEnds() throws Exception {
		// Byte 7 is set to 7 so the copy check tells the file apart from one of zeros.
		byte[] data = new byte[50000];
		data[7] = 7;
		int next = localVersion() + 1;
		UpdateServerStandIn.resVersion = next;
		// With largeType 2 the update asks before downloading, as the big-update tip below shows.
		UpdateServerStandIn.largeType = 2;
		UpdateServerStandIn.files.put("/res/pack.dat", data);
		UpdateServerStandIn.resFiles.add("pack.dat");
		// A zip holding artres/extra.txt is served too; after install the entry must appear
		// unpacked under artres.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("artres/extra.txt"));
			z.write("x".getBytes(StandardCharsets.UTF_8));
		}
		UpdateServerStandIn.files.put("/res/more.zip", zip.toByteArray());
		UpdateServerStandIn.resFiles.add("more.zip");
		startUpdate();
		TextView latest = text(R.id.textViewNewVer), pct = text(R.id.textViewPercent);
		// The tip is expected with "0.05" as its format argument.
		AlertDialog dialog = awaitDialog(R.string.strinfo_big_update_tip, "0.05");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitGameView();
		assertEquals(String.valueOf(next), latest.getText().toString());
		assertEquals("100%", pct.getText().toString());
		// pack.dat must sit under artres byte for byte, and version.meta must carry the new
		// version.
		assertArrayEquals(data, Files.readAllBytes(new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/pack.dat").toPath()));
		assertEquals(next, localVersion());
		assertTrue(new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/extra.txt").exists());
	}

	@Test
	public void serverFailure_showsRetry_andRetryEnds() throws Exception {
		// With fail set the server errors out, so the update stops at the retry dialog before the
		// libraries are copied.
		UpdateServerStandIn.fail = true;
		startUpdate();
		AlertDialog dialog = awaitDialog(R.string.strinfo_update_retry_tip);
		assertFalse(UpdateEngineActivity.mHasCopiedSo);
		UpdateServerStandIn.fail = false;
		// Retrying after fail is cleared runs the update through to the game view.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitGameView();
	}

	@Test
	public void md5Mismatch_andMissingFile_failTheUpdate() throws Exception {
		// a.dat comes with a .md5 of "0", which cannot match its digest, so verification fails and
		// a.dat never reaches artres.
		UpdateServerStandIn.resVersion = localVersion() + 1;
		UpdateServerStandIn.files.put("/res/a.dat", "abc".getBytes(StandardCharsets.UTF_8));
		UpdateServerStandIn.files.put("/res/a.dat.md5", "0\n".getBytes(StandardCharsets.UTF_8));
		UpdateServerStandIn.resFiles.add("a.dat");
		startUpdate();
		awaitDialog(R.string.strinfo_update_retry_tip);
		assertFalse(new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/a.dat").exists());

		// Second run: with the explicit .md5 gone, a.dat passes but missing.dat is listed and not
		// served, so the update fails after requesting it; the reset drops the first dialog so the
		// wait sees the new one.
		UpdateServerStandIn.files.remove("/res/a.dat.md5");
		UpdateServerStandIn.resFiles.add("missing.dat");
		ShadowAlertDialog.reset();
		startUpdate();
		awaitDialog(R.string.strinfo_update_retry_tip);
		assertTrue(UpdateServerStandIn.requests.contains("GET /res/missing.dat"));
		// The a.dat and .md5 left in the download folder now agree.
		assertTrue(UpdateEngineActivity.CheckMD5(UpdateEngineActivity.getAssetsOutDir() + "/download/a.dat",
				UpdateEngineActivity.getAssetsOutDir() + "/download/a.dat.md5"));
		// a digest that begins with a zero nibble keeps its 32 digits
		File z = new File(UpdateEngineActivity.getAssetsOutDir() + "/download/z.dat");
		Files.write(z.toPath(), "27".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(z.getPath() + ".md5").toPath(), "02e74f10e0327ad868d138f2b4fdd6f0\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(UpdateEngineActivity.CheckMD5(z.getPath(), z.getPath() + ".md5"));
	}

	@Test
	public void urlDownload_savesTheFile() throws Exception {
		UpdateServerStandIn.files.put("/res/notice.txt", "hello".getBytes(StandardCharsets.UTF_8));
		File dir = new File(GameApp.getFileOutDir(), "urls");
		GameView view = GameApp.mView;
		UpdateTestSupport.GlQueue gl = new UpdateTestSupport.GlQueue();
		GameApp.mView = gl;
		try {
			// Success pushes the key "n.txt" onto s_stackStrDownLoadSucURLKey and queues one
			// event; running that event pops the key.
			AsynFileDownloader.StartDownloadUrl(RES + "notice.txt", dir.getPath(), "n.txt", 5000, 0);
			idleUntil(() -> gl.events.size() == 1);
		} finally {
			GameApp.mView = view;
		}
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "n.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("n.txt", UpdateEngineActivity.s_stackStrDownLoadSucURLKey.peek());
		gl.events.get(0).run();
		assertTrue(UpdateEngineActivity.s_stackStrDownLoadSucURLKey.isEmpty());
	}

	@Test
	public void download_resumesFromAPartialFile() throws Exception {
		byte[] data = new byte[100000];
		// Bytes repeat every 256, so content shifted by any offset that is not a multiple of 256
		// fails the comparison.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		UpdateServerStandIn.files.put("/res/big.bin", data);
		File dst = new File(GameApp.getFileOutDir(), "resume/big.bin");
		dst.getParentFile().mkdirs();
		// 30000 of the 100000 bytes are already on disk; with resume on, the downloader fetches
		// the rest and must end with the full file.
		Files.write(dst.toPath(), java.util.Arrays.copyOf(data, 30000));
		assertTrue(FileDownloader.DownloadOneFile(RES + "big.bin", dst.getPath(), true));
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
		// a server that ignores the Range header sends the whole file again
		UpdateServerStandIn.ignoreRange = true;
		Files.write(dst.toPath(), java.util.Arrays.copyOf(data, 30000));
		// Here the downloader must replace, not append, or the file would hold 130000 bytes.
		assertTrue(FileDownloader.DownloadOneFile(RES + "big.bin", dst.getPath(), true));
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
	}

	@Test
	public void apkService_verifiedApkPromptsInstall_otherSignatureFails() throws Exception {
		GameApp app = UpdateTestSupport.game();
		UpdateServerStandIn.serverVersionCode = 100;
		UpdateServerStandIn.files.put("/apk/fzzj.apk", new byte[20000]);
		// A newer server version makes hasNewVersion true before the service runs.
		assertTrue(AppUpdateManager.hasNewVersion(app));
		app.registerReceiver(new UpdateProgressReciever(), new IntentFilter("android.intent.action.UPDATE_RECEIVER"));
		// The installed package and the downloaded archive carry the same signature, so the apk
		// passes the check.
		Signature[] sigs = { new Signature("0102") };
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = sigs;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = sigs;
		File apk = new File(app.getExternalFilesDir(null), "gameapk/" + app.getString(R.string.local_apkName));
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// Runs the service once, as a start command would.
		Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
		awaitDialog(R.string.strinfo_download_finish_tip2);
		// The install intent carries the apk MIME type, and the file keeps all 20000 bytes.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		assertEquals(20000, apk.length());

		// With another signature on the archive, the service reports a connection retry and
		// deletes the apk.
		archive.signatures = new Signature[] { new Signature("0304") };
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
		awaitDialog(R.string.strinfo_net_connect_retry_tip);
		assertFalse(apk.exists());
	}
}
