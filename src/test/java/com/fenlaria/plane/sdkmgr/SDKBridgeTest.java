/*
 * Checks the game-facing helpers of plane.sdkmgr.SDKBridge: settings read from the manifest and
 * package, a web page opened in ActivityWeb, file-name listings from assets or a folder, and a log
 * file that is trimmed once past 1 MiB. setUp gives SDKMgr an activity before any bridge call.
 */
package com.fenlaria.plane.sdkmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.fenlaria.airfight.ActivityWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		SDKMgr.getInstance().onCreate(activity);
	}

	@Test
	public void settingsComeFromTheManifestAndThePackage() {
		assertEquals("8", SDKBridge.getString("3KWAN_Platform_ChanleId"));
		assertEquals(8, SDKBridge.getInt("3KWAN_Platform_ChanleId"));
		// A missing key reads as "0" and 0f, not as null.
		assertEquals("0", SDKBridge.getString("no_such_key"));
		assertEquals(0f, SDKBridge.getFloat("no_such_key"), 0f);
		// Both the APK version and "bundleVersion" come from the package's version, which is 1
		// here.
		assertEquals(1, SDKBridge.getAPKVersion());
		assertEquals("1", SDKBridge.getString("bundleVersion"));
	}

	@Test
	public void openWebViewShowsThePageInActivityWeb() {
		SDKBridge.openWebView("http://127.0.0.1/notice.html");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Builds ActivityWeb from the very intent the bridge started.
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
		assertEquals("http://127.0.0.1/notice.html", shadowOf(webViewOf(web)).getLastLoadedUrl());
	}

	private static WebView webViewOf(Activity activity) {
		// The page's WebView is the first child of the activity's content view.
		return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void getAllFileNamesListsAssetsOrAFolder() throws Exception {
		// Entries take the form "<n>@<name>;". The same asset is listed as 1@ in the "__all"
		// listing and as 0@ in the ".json" listing.
		assertTrue(SDKBridge.getAllFileNames(1, "", "__all").contains("1@agconnect-services.json;"));
		assertTrue(SDKBridge.getAllFileNames(1, "", ".json").contains("0@agconnect-services.json;"));

		File dir = new File(activity.getCacheDir(), "scripts");
		new File(dir, "sub").mkdirs();
		new File(dir, "main.lua").createNewFile();
		String all = SDKBridge.getAllFileNames(2, dir.getPath(), "__all");
		assertTrue(all, all.contains("1@sub;") && all.contains("0@main.lua;"));
		// With a suffix filter, only matching names are listed: main.lua is returned and the sub
		// folder is not.
		assertEquals("0@main.lua;", SDKBridge.getAllFileNames(2, dir.getPath(), ".lua"));
	}

	@Test
	public void printLogToFileAppendsAndKeepsTheSecondHalfPastOneMegabyte() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), ".airfightDownLoad/airfight.log");
		log.delete();
		// An empty message returns 0; each normal append returns 1 and adds one line.
		assertEquals(0, SDKBridge.printLogToFile(""));
		assertEquals(1, SDKBridge.printLogToFile("first"));
		assertEquals(1, SDKBridge.printLogToFile("second"));
		assertEquals(Arrays.asList("first", "second"), Files.readAllLines(log.toPath()));

		char[] big = new char[1024 * 1024];
		Arrays.fill(big, 'x');
		// Every eighth character is a newline, so the 1 MiB file holds 131072 lines of seven x's.
		for (int i = 7; i < big.length; i += 8) {
			big[i] = '\n';
		}
		FileOutputStream out = new FileOutputStream(log);
		out.write(new String(big).getBytes());
		out.close();
		// The file is past the limit, so the call returns 2 and keeps the second half, 524288
		// bytes, and then appends "last\n".
		assertEquals(2, SDKBridge.printLogToFile("last"));
		assertEquals(512 * 1024 + "last\n".length(), log.length());
		List<String> lines = Files.readAllLines(log.toPath());
		// 524288 / 8 = 65536 whole kept lines plus "last" make 65537, so the cut falls on a line
		// boundary.
		assertEquals(512 * 1024 / 8 + 1, lines.size());
		assertEquals("last", lines.get(lines.size() - 1));
	}
}
