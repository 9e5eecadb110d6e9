/*
 * Robolectric tests that drive the Airfight activity and check three bridges. SDKBridge reads
 * values from the package, the application hooks reach the Huawei utility's static application
 * field, and a single-file download reports back to Lua. The Lua report is seen through the
 * recorded strings in Cocos2dxLuaJavaBridge.CALLS. setUp takes the server from SdkTestEnv and
 * builds the activity before each test.
 */
package com.fenlaria.quicksdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.server.SdkServer;

import com.fenlaria.airfight.Airfight;
import com.huawei.hms.api.HuaweiMobileServicesUtil;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShellBridgeTest {

	private SdkServer server;
	private Airfight activity;

	@Before
	public void setUp() {
		server = SdkTestEnv.server();
		activity = Robolectric.buildActivity(Airfight.class).setup().get();
		// Recorded calls are emptied so awaitLua sees only callbacks made by this test.
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	@Test
	public void packageDataAndVersionNameComeFromThePackage() {
		assertEquals("8", SDKBridge.getPackageData("3KWAN_Platform_ChanleId"));
		assertEquals("1", SDKBridge.getPackageData("apk_version"));
		// A key the package does not hold gives an empty string, not null.
		assertEquals("", SDKBridge.getPackageData("no_such_key"));
		// Despite the method's name, the expected value is the version name text "1.0".
		assertEquals("1.0", SDKBridge.getAPKVersionCode());
	}

	@Test
	public void applicationHooksReachTheChannelSdk() throws Exception {
		// SDKApplication.attachBaseContext/onCreate -> SDKManager -> KKKGameSdk -> the channel's IApplication
		java.lang.reflect.Field kept = HuaweiMobileServicesUtil.class.getDeclaredField("application");
		kept.setAccessible(true);
		// assertSame needs the very Application instance the test runs under, not just an equal
		// one.
		assertSame(RuntimeEnvironment.getApplication(), kept.get(null));
	}

	@Test
	public void singleFileDownloadTellsLuaThePathOrMinus1000() throws Exception {
		server.putFile("skin.png", new byte[] { 1, 2, 3 });
		File target = new File(activity.getCacheDir(), "res/skin.png");

		// The last argument, 3, is expected back unchanged as fileindex in the Lua callback.
		SDKBridge.doSingleFileDownload(server.fileUrl("skin.png"), 5000, target.getPath(), 3);
		JSONObject ok = awaitLua();
		assertEquals(target.getPath(), ok.getString("filepath"));
		assertEquals(3, ok.getInt("fileindex"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(target.toPath()));

		// The server answers 404 for a name it does not hold. The callback then carries -1000 in
		// place of the given index 4, and the new path keeps the first file untouched.
		SDKBridge.doSingleFileDownload(server.fileUrl("missing.png"), 5000, target.getPath() + "2", 4);
		assertEquals(-1000, awaitLua().getInt("fileindex"));
	}

	/**
	 * Polls up to 200 rounds, each idling the main looper so posted work runs and then sleeping 50
	 * ms. It returns the first onFileDownloadedCallback call, parsed as JSON from the text between
	 * its first '(' and its last character, and removes it so a later call cannot return it again.
	 */
	private static JSONObject awaitLua() throws Exception {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// Iterates over a copy because the matching entry is removed from CALLS inside the
			// loop.
			for (String call : new java.util.ArrayList<String>(Cocos2dxLuaJavaBridge.CALLS)) {
				if (call.startsWith("onFileDownloadedCallback(")) {
					Cocos2dxLuaJavaBridge.CALLS.remove(call);
					return new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no callback");
	}
}
