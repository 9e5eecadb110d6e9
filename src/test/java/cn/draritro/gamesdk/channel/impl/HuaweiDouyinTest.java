/*
 * Runs the Huawei and Douyin adapters through KKKGameSdk. Huawei steps go through activity
 * results: login is answered with the sign-in intent that signInScreen returns, as request 1000.
 * Charge opens a purchase screen for request 3000, whose intent is handed back through
 * onActivityResult. A paid purchase is sent to the server's NOTICE path, with the order id as
 * developerPayload, and is then consumed. Static switches on Iap, PlayersClient and SsGameApi make
 * the store paid, the player lookup offline or the Douyin payment paid; tearDown restores them
 * along with the channel and HMS metadata. Several steps finish on other threads, so the tests
 * wait through SdkTestEnv's bounded await helpers.
 */
package cn.draritro.gamesdk.channel.impl;

import static cn.draritro.gamesdk.SdkTestEnv.awaitRequests;
import static cn.draritro.gamesdk.SdkTestEnv.awaitScreen;
import static cn.draritro.gamesdk.SdkTestEnv.server;
import static cn.draritro.gamesdk.SdkTestEnv.signInScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.jos.games.PlayersClient;
import com.ss.union.game.sdk.SsGameApi;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Huawei (id 8) and Douyin (id 160) adapters on their SDKs' stand-ins, run through KKKGameSdk as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiDouyinTest {

	private static final String NOTICE = "/fuse/order/huawei_notice";
	private static final String HMS = "3KWAN_HuaWei_HMS";
	/**
	 * The value is read once, when the class loads, so tearDown can always put the HMS metadata
	 * back.
	 */
	private static final String HMS_VALUE = MetaDataUtil.getString(RuntimeEnvironment.getApplication(), HMS);
	private final SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();
	private Activity activity;
	private KKKGameSdk sdk;

	@After
	public void tearDown() {
		Iap.setPaid(false);
		PlayersClient.setOffline(false);
		SsGameApi.setPaid(false);
		SdkTestEnv.meta("3KWAN_Platform_ChanleId", "8");
		SdkTestEnv.meta(HMS, HMS_VALUE);
	}

	private void start(String channelId) throws Exception {
		// start is startInit plus a wait for a successful init callback.
		startInit(channelId);
		game.heard("init(0,");
	}

	private void startInit(String channelId) throws Exception {
		activity = SdkTestEnv.start(channelId);
		sdk = KKKGameSdk.getInstance();
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setRate(10);
		info.setProductName("金币");
		sdk.init(activity, info, game);
	}

	/**
	 * Builds an order of 600 at rate 10 for the given product; for Huawei the product id decides
	 * whether an owned purchase is found.
	 */
	private KKKGameChargeInfo charge(String productId) {
		KKKGameChargeInfo c = new KKKGameChargeInfo();
		c.setAmount(600);
		c.setRate(10);
		c.setProductName("金币");
		c.setProductId(productId);
		c.setServerId("s1");
		c.setServerName("S1");
		c.setRoleId("r1");
		c.setRoleName("Ace");
		c.setRoleLevel("7");
		c.setCallBackInfo("cp-1");
		return c;
	}

	private JSONObject lastLoginExt() throws Exception {
		List<JSONObject> logins = server.requestsTo("/fuse/user/login");
		return logins.get(logins.size() - 1).getJSONObject("ext_channel");
	}

	private String huaweiLogin() throws Exception {
		sdk.login(activity);
		Intent signIn = signInScreen(activity);
		// The sign-in intent is fed back as the result of request 1000, as the system would return
		// it after the user signs in.
		sdk.onActivityResult(1000, Activity.RESULT_OK, signIn);
		game.heard("login(0,");
		// The openId the sign-in screen carried; tests compare it with the playerId sent at login.
		return signIn.getStringExtra("openId");
	}

	/** Charges; returns the Huawei purchase screen the adapter opened (request code 3000). */
	private Intent huaweiPurchaseScreen(String productId) throws Exception {
		sdk.charge(activity, charge(productId));
		// awaitScreen waits for the adapter to start an activity for result; the request code
		// tells the purchase screen apart from sign-in.
		ShadowActivity.IntentForResult screen = awaitScreen(activity);
		assertEquals(3000, screen.requestCode);
		return screen.intent;
	}

	private String noticedPayload(int i) throws Exception {
		// Each notice request carries the purchase data as a JSON string under "data"; its
		// developerPayload is the order id.
		return new JSONObject(server.requestsTo(NOTICE).get(i).getString("data")).getString("developerPayload");
	}

	/** A purchase paid in the Huawei store earlier and never delivered (its order id as payload). */
	private void ownedPurchase(String productId, String orderId) {
		// Parsing a purchase intent while paid leaves it owned in the store; the switch is then
		// turned off again, so later purchases answer unpaid.
		Iap.setPaid(true);
		Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(new Intent(Iap.ACTION_PURCHASE)
				.putExtra("productId", productId).putExtra("developerPayload", orderId));
		Iap.setPaid(false);
	}

	/** Waits (bounded) until the store holds no owned purchase: all were consumed. */
	private void awaitConsumed() throws Exception {
		assertTrue(SdkTestEnv.await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				// If the success listener has not run by the time done returns, owned stays -1,
				// done is false and await asks again.
				final int[] owned = {-1};
				Iap.getIapClient(activity).obtainOwnedPurchases(new OwnedPurchasesReq())
						.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
							@Override
							public void onSuccess(OwnedPurchasesResult result) {
								owned[0] = result.getInAppPurchaseDataList().size();
							}
						});
				return owned[0] == 0;
			}
		}));
	}

	@Test
	public void huaweiLoginPaySwitchAndExit() throws Exception {
		start("8");
		String openId = huaweiLogin();
		JSONObject ext = lastLoginExt();
		// The login ext carries the sign-in openId as playerId, with hasAdult 1 and
		// platform_api_version 4.
		assertEquals(openId, ext.getString("playerId"));
		assertEquals(1, ext.getInt("hasAdult"));
		assertEquals(4, ext.getInt("platform_api_version"));

		// the store answers unpaid (60000, cancelled): the game hears -2, the server hears nothing
		sdk.onActivityResult(3000, Activity.RESULT_OK, huaweiPurchaseScreen("p60"));
		game.heard("charge(-2,");
		assertEquals(0, server.requestsTo(NOTICE).size());

		// Each reLogin needs the sign-in screen answered again.
		sdk.reLogin(activity);
		sdk.onActivityResult(1000, Activity.RESULT_OK, signInScreen(activity));
		game.heard("login(0,");

		// Huawei reports no exit view, and showExitView returns false.
		assertFalse(sdk.hasExitView(activity));
		assertFalse(sdk.showExitView(activity));

		// the player's extra info cannot be had (no network): the game hears the login failed
		PlayersClient.setOffline(true);
		sdk.reLogin(activity);
		sdk.onActivityResult(1000, Activity.RESULT_OK, signInScreen(activity));
		game.heard("login(-2,");
	}

	@Test
	public void huaweiPaidPurchaseIsNoticedThenConsumed() throws Exception {
		start("8");
		huaweiLogin();
		Iap.setPaid(true);
		Intent screen = huaweiPurchaseScreen("p60");
		sdk.onActivityResult(3000, Activity.RESULT_OK, screen);
		game.heard("charge(0,");
		// The notice's payload is the order the server created for this charge.
		assertEquals(server.latestOrderId(), noticedPayload(0));
		// consumed: the same product can be bought again
		huaweiPurchaseScreen("p60");
	}

	/** Logs in and pays for a purchase whose delivery the server refuses, so its retry timer runs. */
	private void undeliveredPurchase() throws Exception {
		start("8");
		huaweiLogin();
		Iap.setPaid(true);
		// The server refuses the notice with 3005, so the delivery stays open.
		server.refuse(NOTICE, 3005, "订单未支付");
		Intent screen = huaweiPurchaseScreen("p60");
		sdk.onActivityResult(3000, Activity.RESULT_OK, screen);
		// After the first notice arrives, idling 300 ms lets the adapter handle the refusal and
		// start its retry timer.
		assertTrue(awaitRequests(NOTICE, 1));
		SdkTestEnv.idleFor(300);
	}

	@Test
	public void huaweiUndeliveredPurchaseIsRetried() throws Exception {
		undeliveredPurchase();
		// While the delivery stays open, the game receives no charge result.
		assertFalse(game.calls.toString().contains("charge("));

		// while the delivery is retried, a new order is refused and the game hears unpaid
		sdk.charge(activity, charge("p6"));
		game.heard("charge(-2,");

		// the retry timer's first check, 5 s on, sends the purchase again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(awaitRequests(NOTICE, 2));
		// The retry resends the same purchase, with the same order id as payload.
		assertEquals(noticedPayload(0), noticedPayload(1));
		// the server answered (3005), so the check consumed the purchase
		awaitConsumed();
	}

	@Test
	public void huaweiGameClosedWhileRetryingTakesOrdersWhenReopened() throws Exception {
		undeliveredPurchase();
		// the game closes while the delivery is retried, and is opened again in the same process
		sdk.onDestroy(activity);
		start("8");
		huaweiLogin();
		huaweiPurchaseScreen("p6");
	}

	@Test
	public void huaweiOwnedPurchasesAreCheckedAtLoginAndWhenBoughtAgain() throws Exception {
		start("8");
		SdkTestEnv.idleFor(300);
		ownedPurchase("p60", "order-earlier");
		// Login checks the store's owned purchases and sends the earlier one to the server.
		huaweiLogin();
		assertTrue(awaitRequests(NOTICE, 1));
		assertEquals("order-earlier", noticedPayload(0));
		awaitConsumed();

		// buying a product still owned (60051) sends the owned purchase instead of paying
		ownedPurchase("p6", "order-owned");
		sdk.charge(activity, charge("p6"));
		assertTrue(awaitRequests(NOTICE, 2));
		assertEquals("order-owned", noticedPayload(1));
		// No purchase screen was started for the owned product.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		awaitConsumed();
	}

	@Test
	public void douyinLoginPaySwitchAndExit() throws Exception {
		start("160");
		sdk.login(activity);
		game.heard("login(0,");
		// The open_id sent at login is kept to show that reLogin returns the same account.
		String openId = lastLoginExt().getString("open_id");
		assertFalse(openId.isEmpty());

		sdk.charge(activity, charge("p6"));
		game.heard("charge(-2,");
		SsGameApi.setPaid(true);
		sdk.charge(activity, charge("p6"));
		game.heard("charge(0,");
		// Both charges created a server order, the unpaid one included.
		assertEquals(2, server.requestsTo("/fuse/order/create").size());

		sdk.reLogin(activity);
		game.heard("login(0,");
		assertEquals(openId, lastLoginExt().getString("open_id"));

		assertFalse(sdk.hasExitView(activity));
	}
}
