/*
 * Robolectric tests for DownloadActivity's download, redownload and install modes against the
 * shared SdkServer, which serves a 30000-byte file. Download and redownload finish the activity at
 * once and, once the file is complete, start DownloadActivity again in install mode with the
 * DownloadParams; awaitInstall catches that intent. Install mode starts an ACTION_VIEW for the
 * file. setUp clears DownloadManager's static instance and resets the server, since the server is
 * one per JVM and keeps its state between tests.
 */
package com.solvefen.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.draritro.gamesdk.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	private SdkServer server;
	/**
	 * Filled with (byte) i, so the pattern repeats every 256 bytes and differs from zeros almost
	 * everywhere. For example, byte 12000 is (byte) 224, which is -32.
	 */
	private byte[] apk = new byte[30000];

	/** The manager keeps the first application it sees; each test has an application of its own. */
	public static void forgetDownloadManager() throws Exception {
		java.lang.reflect.Field manager = DownloadManager.class.getDeclaredField("downloadManager");
		manager.setAccessible(true);
		// Public and static so other test classes can clear the manager too.
		manager.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, or the manager keeps the previous test's
		// application.
		forgetDownloadManager();
		server = SdkServer.start();
		// start() returns the server already running, so reset() clears files and settings left by
		// an earlier test, such as ranges set to false.
		server.reset();
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		server.putFile("update.apk", apk);
	}

	private Intent intent(String mode, DownloadParams params) {
		// The params travel under the key "DownloadParams", the same key the tests read back from
		// the install intent.
		return new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra(DownloadActivity.EXTRA_MODE, mode).putExtra("DownloadParams", params);
	}

	/** The finished download hands the file to install mode through the application. */
	public static Intent awaitInstall() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity takes each intent off the application's queue, so started
			// intents that are not install mode are dropped while polling.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && DownloadActivity.ACTION_INSTALL.equals(next.getStringExtra(DownloadActivity.EXTRA_MODE))) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no install");
	}

	@Test
	public void downloadModeSavesToTheDownloadFolderAndInstallModeOpensTheInstaller() throws Exception {
		// Download mode is given no folder (null); the params that come back in the install intent
		// name the folder that was used.
		DownloadParams params = new DownloadParams(server.fileUrl("update.apk"), "download-mode", null);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
				intent(DownloadActivity.ACTION_DOWNLOAD, params)).setup().get();
		// The activity finishes during setup while the download goes on.
		assertTrue(activity.isFinishing());
		DownloadParams done = (DownloadParams) awaitInstall().getSerializableExtra("DownloadParams");
		File file = new File(done.fileDir, done.getFilename());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		DownloadActivity installer = Robolectric.buildActivity(DownloadActivity.class,
				intent(DownloadActivity.ACTION_INSTALL, done)).setup().get();
		// Reads the intent started by this installer activity itself, not by the application.
		Intent view = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		assertTrue(installer.isFinishing());
	}

	/** Redownloads update.apk into dir over a partial temp file of kept bytes; returns what was saved. */
	private byte[] redownloadOver(File dir, byte[] kept) throws Exception {
		dir.mkdirs();
		// Removes a finished file left by an earlier call, so the read below sees only this
		// download's result.
		new File(dir, "update.apk").delete();
		// The .tmp file holds the bytes a redownload is expected to keep and resume after.
		FileOutputStream partial = new FileOutputStream(new File(dir, "update.apk.tmp"));
		partial.write(kept);
		partial.close();
		DownloadParams params = new DownloadParams(server.fileUrl("update.apk"), "redownload-mode", dir);

		Robolectric.buildActivity(DownloadActivity.class, intent(DownloadActivity.ACTION_REDOWNLOAD, params)).setup();
		awaitInstall();
		return Files.readAllBytes(new File(dir, "update.apk").toPath());
	}

	@Test
	public void redownloadResumesFromThePartialFileOrTakesTheWholeFileWhenTheServerIgnoresTheRange() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume");
		// 12000 zero bytes. The server answers Range bytes=12000- with 206 and the remaining 18000
		// bytes, so the expected file is zeros followed by apk[12000..29999].
		byte[] kept = new byte[12000];
		// the partial bytes stay and only the rest comes from the server
		byte[] expected = apk.clone();
		System.arraycopy(kept, 0, expected, 0, kept.length);
		assertArrayEquals(expected, redownloadOver(dir, kept));

		// a server without range support answers the whole file: it replaces the partial bytes
		server.ranges = false;
		assertArrayEquals(apk, redownloadOver(dir, kept));
	}

	@Test
	public void redownloadWithoutNetworkNotifiesAndTheNoticeResumes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the activity is expected to post a notification instead of
		// downloading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DownloadParams params = new DownloadParams(server.fileUrl("update.apk"), "offline", app.getCacheDir());

		Robolectric.buildActivity(DownloadActivity.class, intent(DownloadActivity.ACTION_REDOWNLOAD, params)).setup();
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification's PendingIntent must reopen DownloadActivity in redownload mode, so
		// tapping it resumes the download.
		Intent resume = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(DownloadActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(DownloadActivity.ACTION_REDOWNLOAD, resume.getStringExtra(DownloadActivity.EXTRA_MODE));
	}
}
