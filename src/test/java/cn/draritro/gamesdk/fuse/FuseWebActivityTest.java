/*
 * Drives the bind-phone page end to end under Robolectric. openPage asks the SDK to open the page
 * with a callback that records each answer as a string, takes the intent the SDK started, builds
 * FuseWebActivity from it, and checks that the web view loaded bind_phone_url. The test opens the
 * page twice: the first time it closes the page without binding, and the second time it reports
 * binding through the page's KKKSDK JavaScript interface. After each it checks the recorded
 * answers and checkBindPhoneState. answers is never cleared, so the second check expects both
 * entries in order.
 */
package cn.draritro.gamesdk.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;

import com.timeofwar.kkkwan.zzqx.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bind-phone page as SDKManager.showBindPhoneView opens it, answering its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FuseWebActivityTest {

	/**
	 * Launching activity, set by the test before openPage runs; openPage reads the intents this
	 * activity started.
	 */
	private Activity activity;
	/**
	 * Shared by both page openings and never cleared, so entries accumulate in call order.
	 */
	private final List<String> answers = new ArrayList<String>();

	private ActivityController<FuseWebActivity> openPage() {
		KKKGameSdk.getInstance().openBindPhonePage(activity, new KKKCallback() {
			@Override
			public void onSuccess(String result) {
				answers.add("success(" + result + ")");
			}

			@Override
			public void onFailure(String result, int code) {
				answers.add("failure(" + result + "," + code + ")");
			}
		});
		// The SDK starts the page instead of showing it, so the intent is taken from the
		// launcher's shadow and the activity is built from it separately.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuseWebActivity.class.getName(), page.getComponent().getClassName());
		// setup() runs create, start and resume, so the web view exists and has been given its URL
		// before it is looked up.
		ActivityController<FuseWebActivity> controller = Robolectric.buildActivity(FuseWebActivity.class, page).setup();
		WebView web = (WebView) controller.get().findViewById(R.id.kkk_fuse_web_wv);
		// Checks that the page loads exactly the URL held in CommonBackLoginInfo, not one built
		// elsewhere.
		assertEquals(CommonBackLoginInfo.getInstance().bind_phone_url, shadowOf(web).getLastLoadedUrl());
		return controller;
	}

	@Test
	public void bindPhonePageAnswersTheGame() throws Exception {
		// The SDK is started and logged in with a role first; the bind-phone answers below are
		// checked against that logged-in state.
		activity = SdkTestEnv.start("8");
		SdkTestEnv.loginWithRole(activity, new SdkTestEnv.Recorder());

		// closed without binding: the game hears the failure
		ActivityController<FuseWebActivity> controller = openPage();
		controller.get().findViewById(R.id.kkk_fuse_web_close).performClick();
		assertTrue(controller.get().isFinishing());
		// The answers are asserted only after destroy, so any answer sent while the page is torn
		// down is counted as well.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("failure(绑定手机未完成,-1)"), answers);
		assertFalse(KKKGameSdk.getInstance().checkBindPhoneState());

		// the page reports the bound phone: the game hears it and the state says bound
		controller = openPage();
		WebView web = (WebView) controller.get().findViewById(R.id.kkk_fuse_web_wv);
		Object js = shadowOf(web).getJavascriptInterface("KKKSDK");
		// The interface object's class is not visible to the test, so the method is found by name
		// and made accessible before being called the way the page's script would call it.
		Method bound = js.getClass().getMethod("bindPhoneSuccess", String.class);
		bound.setAccessible(true);
		bound.invoke(js, "1");
		// Idling the main looper runs whatever the JavaScript call posted, so the answer and the
		// finishing state are in place before they are asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failure(绑定手机未完成,-1)", "success(1)"), answers);
		assertTrue(controller.get().isFinishing());
		assertTrue(KKKGameSdk.getInstance().checkBindPhoneState());
	}
}
