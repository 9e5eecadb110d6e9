/*
 * Reaches CommonSdkMangerImpl only through KKKGameSdk, with channel 8. The first test checks
 * answers that come back from the channel, answers from the manager itself, and a null for an
 * unknown key. The second test makes the test server answer a different apk signature. It polls
 * the manager's private packageSafe flag by reflection until the flag turns false, and only then
 * calls login. The signature is restored in finally, so later tests get a passing check.
 */
package cn.draritro.gamesdk.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The manager reaches the channel through ReflectInvoker by method name and parameter types, and
 * stops login for a package the server's security check refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSdkMangerImplTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared SdkTestEnv state for the next test.
		SdkTestEnv.reset();
	}

	@Test
	public void reflectionDispatchReachesTheChannel() throws Exception {
		Activity activity = SdkTestEnv.start("8");
		SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setProductName("金币");
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		sdk.init(activity, info, game);
		// Dispatch is tried only after awaitInit reports a finished init.
		assertTrue(SdkTestEnv.awaitInit());

		// a result: Huawei has no exit view of its own
		assertFalse(sdk.hasExitView(activity));
		// boxed Integer parameters: Huawei's answer to request 2000 ends the payment unpaid
		sdk.onActivityResult(2000, Activity.RESULT_CANCELED, null);
		// The last recorded game call is the full charge callback, with statusCode -2.
		assertEquals("charge(-2,{\"statusCode\":-2,\"desc\":\"充值流程未完成\"})", game.calls.get(game.calls.size() - 1));
		// keys the manager answers itself, and keys no channel knows
		assertEquals(0, sdk.extendFunctionExecute(activity, "getUserAge", null));
		// An unknown key returns null instead of throwing.
		assertNull(sdk.extendFunctionExecute(activity, "noSuchFunction", "x"));
	}

	@Test
	public void refusedPackageStopsLogin() throws Exception {
		Activity activity = SdkTestEnv.start("8");
		SdkTestEnv.server.apkSign = "another-package";
		try {
			final KKKGameSdk sdk = KKKGameSdk.getInstance();
			sdk.init(activity, new KKKGameInitInfo(), new SdkTestEnv.Recorder());
			// the check runs 15 s after init (earlier tests' checks may answer first, so this waits for the
			// manager's own verdict); the refusal would end the process a second (looper time) later,
			// which this test never lets pass
			final Field manager = KKKGameSdk.class.getDeclaredField("manager");
			final Field packageSafe = CommonSdkMangerImpl.class.getDeclaredField("packageSafe");
			manager.setAccessible(true);
			packageSafe.setAccessible(true);
			assertTrue(SdkTestEnv.await(new SdkTestEnv.Until() {
				@Override
				public boolean done() throws Exception {
					// Done once the manager's own flag is false, meaning its check refused the
					// package.
					return !packageSafe.getBoolean(manager.get(sdk));
				}
			}));
			sdk.login(activity);
			// A refused package shows this toast at login and sends no login request to the
			// server.
			assertEquals("包体安全验证失败，停止登录", ShadowToast.getTextOfLatestToast());
			assertTrue(SdkTestEnv.server.requestsTo("/fuse/user/login").isEmpty());
		} finally {
			// apkSign is put back even when an assertion fails, so later tests are not refused.
			SdkTestEnv.server.apkSign = "";
		}
	}
}
