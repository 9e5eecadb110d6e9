/*
 * Calls the extend functions by name after init on channel 8 has finished, and checks each visible
 * effect in turn: an activity started, a callback answered, a dialog shown and a link opened. Some
 * effects appear only after the main looper runs, so the test idles 100 ms before looking.
 */
package cn.draritro.gamesdk.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The extend functions the game calls by name, answered from the SDK server's init answer. */
@RunWith(RobolectricTestRunner.class)
public class ExtendFunctionsTest {

	@After
	public void tearDown() throws Exception {
		SdkTestEnv.reset();
	}

	@Test
	public void pagesAgreementsAndQqGroupFollowTheInitAnswer() throws Exception {
		Activity activity = SdkTestEnv.start("8");
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		sdk.init(activity, new KKKGameInitInfo(), new SdkTestEnv.Recorder());
		assertTrue(SdkTestEnv.awaitInit());

		// The url from the JSON argument reaches FuseWebActivity under EXTRA_URL.
		sdk.extendFunctionExecute(activity, "openFuseWebView", "{\"url\":\"http://127.0.0.1/gm\"}");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuseWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/gm", page.getStringExtra(FuseWebActivity.EXTRA_URL));

		final List<String> config = new ArrayList<String>();
		// A failure is recorded as text with its code, so the JSON parse below fails and the
		// assertion message shows what arrived.
		sdk.extendFunctionExecute(activity, "getAgreementConfig", null, new KKKCallback() {
			@Override
			public void onSuccess(String result) {
				config.add(result);
			}

			@Override
			public void onFailure(String result, int code) {
				config.add("failure " + code);
			}
		});
		SdkTestEnv.idleFor(100);
		// The agreement config is a JSON object with an ageLevel field.
		assertTrue(config.toString(), new JSONObject(config.get(0)).has("ageLevel"));

		// openAgreementTip with "3" returns true and shows a PrivacyDialog.
		assertEquals(true, sdk.extendFunctionExecute(activity, "openAgreementTip", "3"));
		SdkTestEnv.idleFor(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);

		sdk.extendFunctionExecute(activity, "callJoinQQGroup", null);
		// The started activity's data ends with the encoded k=fuse-qq-group parameter, in which
		// "%3D" is the encoded "=".
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3Dfuse-qq-group"));
	}
}
