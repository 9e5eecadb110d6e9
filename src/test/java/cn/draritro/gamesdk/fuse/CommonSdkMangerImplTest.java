package cn.draritro.gamesdk.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The manager reaches the channel through ReflectInvoker by method name and parameter types.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSdkMangerImplTest {

	@After
	public void tearDown() throws Exception {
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
		assertTrue(SdkTestEnv.awaitInit());

		// a result: Huawei has no exit view of its own
		assertFalse(sdk.hasExitView(activity));
		// boxed Integer parameters: Huawei's answer to request 2000 ends the payment unpaid
		sdk.onActivityResult(2000, Activity.RESULT_CANCELED, null);
		assertEquals("charge(-2,{\"statusCode\":-2,\"desc\":\"充值流程未完成\"})", game.calls.get(game.calls.size() - 1));
		// keys the manager answers itself, and keys no channel knows
		assertEquals(0, sdk.extendFunctionExecute(activity, "getUserAge", null));
		assertNull(sdk.extendFunctionExecute(activity, "noSuchFunction", "x"));
	}
}
