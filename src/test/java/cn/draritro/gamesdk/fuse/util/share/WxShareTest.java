/*
 * Drives the "share" extension function from the game's call to WeChat's answer. The SDK first
 * fetches the share config from /fuse/share. If WeChat is missing it shows a toast; otherwise it
 * starts WeChat's activity with the link and title. WeChat's response, fed in through
 * FuseWxApiHolder.wxApi, ends in the game's ICallback. The WeChat app id goes into the manifest
 * meta-data before the SDK starts and is cleared after the test. Both share calls use the same
 * callback, so results gathers every answer in the test.
 */
package cn.draritro.gamesdk.fuse.util.share;

import static cn.draritro.gamesdk.SdkTestEnv.await;
import static cn.draritro.gamesdk.SdkTestEnv.awaitRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.animation.Animation;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.channel.util.FuseWxApiHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * extendFunctionExecute(.., "share", ..): the share config from the SDK server, the link from
 * ShareUrlBuilder, the request handed to WeChat, and WeChat's answer back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class WxShareTest {

	/**
	 * Synchronized so that answers added from any thread are seen by the asserting test thread.
	 * Each answer adds one entry, either "ok" or "fail <code>".
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void tearDown() {
		// Removes the app id set at the start so that later tests using SdkTestEnv start without a
		// WeChat id.
		SdkTestEnv.meta("3KWAN_WX_AppId", null);
	}

	@Test
	public void shareReachesWeChatAndItsAnswerTheGame() throws Exception {
		SdkTestEnv.meta("3KWAN_WX_AppId", "wx0123456789");
		Activity activity = SdkTestEnv.start("8");
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		// Logs in with a role before sharing. The Recorder's answers are not read here.
		SdkTestEnv.loginWithRole(activity, new SdkTestEnv.Recorder());

		ICallback callback = new ICallback() {
			public void onSuccess(String result) {
				results.add("ok");
			}

			public void onFailure(String result, int code) {
				results.add("fail " + code);
			}

			public void setAnimation(Animation animation) {
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// Drains every activity started so far, such as login screens, so that the later checks
		// see only what the share itself starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// earlier screens
		}

		// no WeChat on the device: the player is told, nothing is handed on
		sdk.extendFunctionExecute(activity, "share", "{\"shareType\":1,\"shareId\":1}", callback);
		// The request count is cumulative over the test, so the second share waits for a total of
		// 2.
		assertTrue(awaitRequests("/fuse/share", 1));
		// the share's answer arrives, then its delayed step shows the toast
		assertTrue(SdkTestEnv.await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				// Each poll advances 100 ms of main-looper time so that the share's posted and
				// delayed steps can run. Without idling they never execute.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return "请先安装微信".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// No WeChat means nothing was handed on: no activity was started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// WeChat on the device
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		// Registers a package under WeChat's package name, so the SDK now finds WeChat installed.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		sdk.extendFunctionExecute(activity, "share", "{\"shareType\":1,\"shareId\":1}", callback);
		assertTrue(awaitRequests("/fuse/share", 2));
		final Intent[] sent = new Intent[1];
		assertTrue(await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// The request reaches WeChat as a started activity whose extras carry the message,
				// so polling for the next started activity finds it.
				sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return sent[0] != null;
			}
		}));
		assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
		String link = sent[0].getStringExtra("_wxwebpageobject_webpageUrl");
		assertNotNull(link);
		// The link is the server's base URL plus /h5/share, with a=1 first, then p, and a ts
		// parameter somewhere after.
		assertTrue(link, link.startsWith(SdkTestEnv.server.baseUrl() + "/h5/share?a=1&p="));
		assertTrue(link, link.contains("&ts="));
		assertEquals("一起来玩", sent[0].getStringExtra("_wxobject_title"));
		// shareType 1: a chat (scene 0)
		assertEquals(0, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		// WeChat answers through the channel's WeChat entry
		FuseWxApiHolder.wxApi.onWxResp(0, "", "1");
		// Gives the response a second of main-looper time to be posted back to the callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A single "ok" also shows that the share made without WeChat sent nothing to the
		// callback.
		assertEquals(Collections.singletonList("ok"), results);
	}
}
