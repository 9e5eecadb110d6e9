/*
 * Checks the video-ad extension functions reached through extendFunctionExecute against the
 * plugin's two manifest meta-data values. init starts the SDK and waits for init to finish. The
 * first test sets both values, checks the enable query, and plays an ad twice in a row. The second
 * test sets only the app id, and both the query and the play call come to nothing. Every answer is
 * recorded as a string in results, and tearDown clears both meta-data keys.
 */
package cn.draritro.gamesdk.fuse.media.plugins;

import static cn.draritro.gamesdk.SdkTestEnv.awaitInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.inter.KKKAdCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * playFuseVideoAdEnable / playFuseVideoAd follow the TouTiao ad settings in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class TouTiaoAdVideoPluginTest {

	/**
	 * Callbacks may arrive on other threads, so additions go through a synchronized list.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	private final KKKAdCallback callback = new KKKAdCallback() {
		@Override
		public void onSuccess(String result) {
			results.add("ok");
		}

		@Override
		public void onFailure(String result, int code) {
			results.add("fail " + code);
		}
	};

	@After
	public void tearDown() {
		SdkTestEnv.meta(TouTiaoAdVideoPlugin.AD_APP_ID, null);
		SdkTestEnv.meta(TouTiaoAdVideoPlugin.AD_CODE_ID, null);
	}

	/**
	 * Both meta-data values must be set before this runs, because the SDK starts here.
	 */
	private Activity init() throws Exception {
		Activity activity = SdkTestEnv.start("8");
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setRate(10);
		info.setProductName("金币");
		KKKGameSdk.getInstance().init(activity, info, new SdkTestEnv.Recorder());
		assertTrue(awaitInit());
		return activity;
	}

	@Test
	public void adsPlayWhenTheAdSettingsAreGiven() throws Exception {
		SdkTestEnv.meta(TouTiaoAdVideoPlugin.AD_APP_ID, "5000001");
		SdkTestEnv.meta(TouTiaoAdVideoPlugin.AD_CODE_ID, "900000001");
		Activity activity = init();
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		// The enable query returns an object, which is compared against a boxed true.
		assertEquals(true, sdk.extendFunctionExecute(activity, "playFuseVideoAdEnable", null));

		// watched to the end: success; played again before the next video loaded: failure
		sdk.extendFunctionExecute(activity, "playFuseVideoAd", null, callback);
		sdk.extendFunctionExecute(activity, "playFuseVideoAd", null, callback);
		SdkTestEnv.idleFor(100);
		assertEquals(Arrays.asList("fail -1", "ok"), results);
	}

	@Test
	public void noAdsWithoutTheCodeId() throws Exception {
		SdkTestEnv.meta(TouTiaoAdVideoPlugin.AD_APP_ID, "5000001");
		Activity activity = init();
		assertEquals(false, KKKGameSdk.getInstance().extendFunctionExecute(activity, "playFuseVideoAdEnable", null));
		// Without the code id, playing gives no callback at all, neither success nor failure.
		KKKGameSdk.getInstance().extendFunctionExecute(activity, "playFuseVideoAd", null, callback);
		SdkTestEnv.idleFor(100);
		assertTrue(results.isEmpty());
	}
}
