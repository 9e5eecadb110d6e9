/*
 * Covers the game's start path: the launcher's splash and permission step, WmFlashActivity's
 * timer, and Airfight's splash, SDK init, wake lock and back key. It also covers the forced-update
 * download and install. Calls into the scripts are read from Cocos2dxLuaJavaBridge.CALLS. setUp
 * clears that record and the download manager, and tearDown resets SdkTestEnv, so no state carries
 * between tests.
 */
package com.fenlaria.airfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.server.SdkServer;

import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.plane.sdkmgr.Utils;
import com.solvefen.download.DownloadActivityTest;
import com.solvefen.download.WMProgressBar;
import com.timeofwar.kkkwan.zzqx.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AirfightTest {

	private SdkServer server;

	@After
	public void tearDown() throws Exception {
		SdkTestEnv.reset();
	}

	@Before
	public void setUp() throws Exception {
		// Forgets any download manager left from an earlier test, so the update test starts with
		// no download known.
		DownloadActivityTest.forgetDownloadManager();
		server = SdkTestEnv.server();
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	@Test
	public void launcherShowsChannelSplashAsksPhoneStateAndOpensAirfight() {
		// Granting phone state first lets the permission step finish during setup, so Airfight is
		// already started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

		Dialog splash = dialogWith(R.id.wel);
		assertTrue(splash.isShowing());
		// channel 8 shows the channel's own flash art
		assertEquals(R.drawable.wm_flash_uc,
				shadowOf(splash.findViewById(R.id.wel).getBackground()).getCreatedFromResId());
		// The flag is set because the phone-state permission was granted.
		assertTrue(Utils.bIsAllowGetIMEI);
		assertStarted(Airfight.class, shadowOf(activity).getNextStartedActivity());
		// The launcher finishes itself after handing on to Airfight.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void flashActivityOpensAirfightAfterTwoAndAHalfSeconds() {
		WmFlashActivity activity = Robolectric.buildActivity(WmFlashActivity.class).setup().get();
		// At 2400 ms nothing has started; 100 ms later Airfight has. The delay therefore falls
		// after 2400 ms and by 2500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertStarted(Airfight.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void airfightShowsSplashStartsTheSdkHoldsWakeLockAndSendsBackKeyToLua() throws Exception {
		ActivityController<Airfight> controller = Robolectric.buildActivity(Airfight.class).setup();
		Airfight activity = controller.get();
		Dialog splash = dialogWith(R.id.wel);
		assertTrue(splash.isShowing());
		// SDKMgr keeps the Airfight activity as its context.
		assertSame(activity, SDKMgr.getContext());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Two seconds of main-looper time close the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(splash.isShowing());
		// SDKBridge.onCreate started the SDK: its init reaches the server
		assertTrue(SdkTestEnv.await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				return !server.requestsTo("/fuse/init").isEmpty();
			}
		}));

		// Cleared so that only the back key's call is checked.
		Cocos2dxLuaJavaBridge.CALLS.clear();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("showExitDialog(gameExit)"), Cocos2dxLuaJavaBridge.CALLS);

		// Pausing the activity releases the wake lock.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void forcedUpdateDownloadsWithProgressThenInstallsTheExistingFile() throws Exception {
		byte[] apk = new byte[40000];
		Arrays.fill(apk, (byte) 7);
		server.putFile("airfight.apk", apk);
		Robolectric.buildActivity(Airfight.class).setup();
		File file = new File(Utils.getDownloadPath(), "airfight.apk");
		// Deleting the file makes the first call download it.
		file.delete();

		Airfight.doDownloadNewVersion(server.fileUrl("airfight.apk"));
		// Idling lets the posted progress dialog show.
		shadowOf(Looper.getMainLooper()).idle();
		// the progress dialog was shown; it closes when the download is done
		Dialog progress = dialogWith(R.id.wm_dialog_progress_bar);
		assertTrue(progress.findViewById(R.id.wm_dialog_progress_bar) instanceof WMProgressBar);
		waitUntilDismissed(progress);
		// the finished download goes to DownloadActivity's install mode
		DownloadActivityTest.awaitInstall();
		// The saved file has the full 40000 bytes.
		assertEquals(apk.length, file.length());

		// The file now exists. The progress dialog still opens and closes, and then the install
		// intent is started for that file.
		Airfight.doDownloadNewVersion(server.fileUrl("airfight.apk"));
		shadowOf(Looper.getMainLooper()).idle();
		waitUntilDismissed(dialogWith(R.id.wm_dialog_progress_bar));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at the downloaded file's path.
		assertEquals(file.getPath(), install.getData().getPath());
	}

	/** The newest dialog holding the view (the SDK shows dialogs of its own too). */
	private static Dialog dialogWith(int viewId) {
		// Keeps the last match, which is the newest shown dialog holding the view. Returns null if
		// no dialog holds it.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(viewId) != null) {
				found = dialog;
			}
		}
		return found;
	}

	static void waitUntilDismissed(Dialog dialog) throws InterruptedException {
		// Waits at most 200 × 50 ms = 10 s, idling each round so that a dismiss posted to the main
		// looper can run.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	static void assertStarted(Class<?> activity, Intent intent) {
		// Compares only the started component's class name.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}
}
