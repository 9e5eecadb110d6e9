package cn.draritro.gamesdk;

import static cn.draritro.gamesdk.SdkTestEnv.await;
import static cn.draritro.gamesdk.SdkTestEnv.awaitInit;
import static cn.draritro.gamesdk.SdkTestEnv.awaitRequests;
import static cn.draritro.gamesdk.SdkTestEnv.awaitScreen;
import static cn.draritro.gamesdk.SdkTestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.fuse.util.NoticeDialog2;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * KKKGameSdk as the game joins it (init, login, charge), on the Huawei channel and the SDK server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KKKGameSdkTest {

	private Activity activity;
	/**
	 * Game-side callback; every init, login and charge result lands in its calls list.
	 */
	private SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();

	/**
	 * Starts a fresh environment for the channel, then inits the SDK as the game does, with rate
	 * 10.
	 */
	private void init(String channelId) throws Exception {
		activity = SdkTestEnv.start(channelId);
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setRate(10);
		info.setProductName("金币");
		KKKGameSdk.getInstance().init(activity, info, game);
	}

	@After
	public void tearDown() throws Exception {
		SdkTestEnv.reset();
	}

	@Test
	public void initEndsInInitOnFinishZeroAndChargeWantsALogin() throws Exception {
		init("8");
		assertTrue(awaitInit());
		// Exactly one init request reached the server.
		assertEquals(1, server.requestsTo("/fuse/init").size());
		assertEquals(1, game.calls.size());
		assertTrue(game.calls.get(0), game.calls.get(0).startsWith("init(0,"));

		// no user yet: no order is asked for
		KKKGameChargeInfo before = chargeInfo(600);
		// Charging before any login is refused at once: the info object is marked failed with the
		// expired-login message.
		KKKGameSdk.getInstance().charge(activity, before);
		assertFalse(before.isState());
		assertEquals("用户信息过期，请重新登录", before.getMsg());
	}

	@Test
	public void initStateCombinations() throws Exception {
		// the channel's init fails: the game hears the failure, then the SDK server's success
		SdkTestEnv.meta("3KWAN_HuaWei_HMS", null);
		init("8");
		assertTrue(awaitInit());
		assertEquals(Arrays.asList("init(-1,初始化失败.)", "init(0,融合初始化成功)"), game.calls);
		// Restored so the later steps of this test get a working channel init.
		SdkTestEnv.meta("3KWAN_HuaWei_HMS", "a|b|c|d");

		// init gets no answer from the server: only the channel's success reaches the game; the
		// next login runs init again and, once it succeeds, logs in by itself
		game.calls.clear();
		init("8");
		// The refusal is set right after init starts, so the server's init request fails.
		server.refuse("/fuse/init", -1, "网络异常");
		assertTrue(SdkTestEnv.awaitToast("融合sdk初始化失败"));
		assertEquals(1, game.calls.size());
		assertTrue(game.calls.get(0).startsWith("init(0,"));
		server.clearRefusals();
		KKKGameSdk.getInstance().login(activity);
		// A second init request proves login ran init again.
		assertTrue(awaitRequests("/fuse/init", 2));
		// 1000 is the request code of the channel's sign-in screen, as also used in loginWithRole.
		assertEquals(1000, awaitScreen(activity).requestCode);

		// a downtime notice: init is stopped, the notice stays up and login goes nowhere
		game.calls.clear();
		init("8");
		// The downtime window spans the current moment, so the notice applies.
		server.downtime = new JSONObject().put("start_time", "2000-01-01 00:00:00")
				.put("end_time", "2999-01-01 00:00:00").put("content", "停服维护");
		assertTrue(await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog() instanceof NoticeDialog2 && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		// Gives any init request that must not come 300 ms to show up before the count below is
		// checked.
		SdkTestEnv.idleFor(300);
		assertEquals(0, server.requestsTo("/fuse/init").size());
		KKKGameSdk.getInstance().login(activity);
		// No screen was started, so login went nowhere.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void loginAnswerWithoutNewSignFailsTheLogin() throws Exception {
		init("8");
		assertTrue(awaitInit());
		// The server's login answer leaves out the new_sign field.
		server.loginOmits = "new_sign";
		KKKGameSdk.getInstance().login(activity);
		// Hands back the sign-in screen that login started, as the channel would.
		KKKGameSdk.getInstance().onActivityResult(1000, Activity.RESULT_OK, SdkTestEnv.signInScreen(activity));
		String login = game.heard("login(");
		assertTrue(login, login.startsWith("login(-1,"));
	}

	private KKKGameChargeInfo chargeInfo(int amount) {
		KKKGameChargeInfo info = new KKKGameChargeInfo();
		info.setAmount(amount);
		info.setRate(10);
		info.setProductName("金币");
		info.setProductId("gold60");
		info.setServerId("s1");
		info.setServerName("one");
		info.setRoleId("r1");
		info.setRoleName("hero");
		info.setRoleLevel("3");
		info.setVipLevel("0");
		info.setLastMoney("10");
		info.setSociaty("none");
		info.setCallbackURL("http://pay.example/notify");
		info.setCallBackInfo("cp-order");
		return info;
	}

	@Test
	public void chargeChecks() throws Exception {
		activity = SdkTestEnv.start("8");
		SdkTestEnv.loginWithRole(activity, game);

		// the server refuses the order: its message is shown and the channel's pay never opens
		KKKGameSdk.getInstance().charge(activity, chargeInfo(0));
		assertTrue(SdkTestEnv.awaitToast("充值金额有误"));
		assertTrue(server.orders.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// a good one is tracked (event 3/30001) with its amount, the role and the common parameters
		KKKGameSdk.getInstance().charge(activity, chargeInfo(600));
		// One-element array so the anonymous Until can pass the match out.
		final JSONObject[] event = new JSONObject[1];
		assertTrue(await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				// Iterates the list under its lock; the last matching event wins.
				synchronized (server.trackedEvents) {
					for (JSONObject sent : server.trackedEvents) {
						// event_params is compared as JSON text, holding the amount as a string.
						if (sent.optInt("event_id") == 30001 && "[\"600\"]".equals(sent.optString("event_params"))) {
							event[0] = sent;
						}
					}
				}
				return event[0] != null;
			}
		}));
		assertEquals(3, event[0].getInt("event_type"));
		assertEquals("r1", event[0].getJSONObject("role_info").getString("role_id"));
		// game_id comes from the common parameters, not the role.
		assertEquals("1001", event[0].getJSONObject("common").getString("game_id"));
	}
}
