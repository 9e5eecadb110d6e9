/*
 * Checks that CommonParamMap.init fills every expected key with a non-null value, and that
 * selected values match their known sources. The class's static "initialized" flag and "params"
 * map are reset by reflection first, so init runs on empty static state even if another test in
 * the same JVM already ran it. The test then seeds the secure ANDROID_ID setting and sets the
 * static mActivity only while init runs. Afterwards it compares values with the fixed id,
 * UtmaUtils, the application's package name and fixed patterns.
 */
package cn.draritro.gamesdk.base.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import cn.draritro.tools.UtmaUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonParamMapTest {

	/**
	 * Only the keys listed here are checked for presence and non-null values; a key missing from
	 * this list goes unchecked.
	 */
	private static final String[] KEYS = {"package_id", "game_id", "channel_id", "is_h5_sdk", "is_majia",
			"server_version", "version", "game_version", "game_name", "operators", "screen", "simulator",
			"location", "lprovince", "lcity", "larea", "laddr", "imei", "imsi", "android_id", "utma", "tkid",
			"serial_number", "mac", "device_uuid", "net", "os", "os_version", "model", "package_name", "mfrs",
			"mobile_brand", "pkg_mark"};

	@Test
	public void initFillsEveryParameter() throws Exception {
		for (String name : new String[]{"initialized", "params"}) {
			Field field = CommonParamMap.class.getDeclaredField(name);
			field.setAccessible(true);
			// Both fields are static, so the target is null; "initialized" becomes false and
			// "params" becomes null.
			field.set(null, name.equals("initialized") ? (Object) false : null);
		}
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets the "android_id" value be compared exactly below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// The static mActivity holds a fully set-up activity only while init runs, and is cleared
		// right after so the static field does not keep this activity into later tests.
		CommonParamMap.mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonParamMap.init(app);
		CommonParamMap.mActivity = null;

		for (String key : KEYS) {
			assertTrue(key, CommonParamMap.containsKey(key));
			assertNotNull(key, CommonParamMap.get(key));
		}
		// The screen value is "<width>x<height>", with both sides positive integers without a
		// leading zero, for example "1080x1920".
		assertTrue(CommonParamMap.get("screen").toString().matches("[1-9]\\d*x[1-9]\\d*"));
		assertEquals(UtmaUtils.getUtmaInfo(app), CommonParamMap.get("utma"));
		// 36 characters is the length of a UUID in its hyphenated text form: 32 hex digits plus 4
		// hyphens.
		assertEquals(36, CommonParamMap.get("device_uuid").toString().length());
		assertEquals(app.getPackageName(), CommonParamMap.get("package_name"));
		// The network label comes from a fixed set; "[2-5]g" accepts "2g" through "5g".
		assertTrue(CommonParamMap.get("net").toString().matches("wifi|[2-5]g|mobile|other"));
		assertTrue(CommonParamMap.get("game_name").toString().length() > 0);
		assertEquals("a1b2c3d4e5f60718", CommonParamMap.get("android_id"));
		assertTrue(CommonParamMap.get("mobile_brand").toString().length() > 0);
		// Under Robolectric the MAC value is the literal "none".
		assertEquals("none", CommonParamMap.get("mac"));
	}
}
