/*
 * Checks media event reporting with the media plugin id set in the manifest meta-data. The test
 * starts the SDK, logs in, creates a role and charges, then reads the media reports the server
 * recorded through events(), which skips "life_recycle" reports. It then advances the main looper
 * by POLL_INTERVAL to fire the order polling. The order is first left unpaid and then marked paid,
 * and the test checks the pay report, the cached order table and how often the status was asked.
 * tearDown stops polling and clears the meta-data, so a second test starts with tracking off.
 */
package cn.draritro.gamesdk.fuse.media;

import static cn.draritro.gamesdk.SdkTestEnv.await;
import static cn.draritro.gamesdk.SdkTestEnv.awaitRequests;
import static cn.draritro.gamesdk.SdkTestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With media tracking on (3KWAN_MediaPluginId), the game's steps reach the SDK server as media
 * events, and an order made at charge is polled until the server reports it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTrackTest {

	/**
	 * Recorder handed to login; its calls are not checked in this file.
	 */
	private final SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();

	@After
	public void tearDown() {
		// Polling is paused, or its delayed work would carry over into the next test.
		PollingUtils.getInstance().pausePolling();
		SdkTestEnv.meta(MediaTrackUtils.MEDIA_PLUGIN_ID, null);
	}

	/**
	 * Lists recorded event names except "life_recycle", locking the server's list because its
	 * threads add to it.
	 */
	private List<String> events() {
		List<String> list = new ArrayList<>();
		synchronized (server.mediaReports) {
			for (JSONObject report : server.mediaReports) {
				if (!report.optString("event").equals("life_recycle")) {
					list.add(report.optString("event"));
				}
			}
		}
		return list;
	}

	private boolean awaitEvent(final String event) throws Exception {
		return await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				return events().contains(event);
			}
		});
	}

	/**
	 * Advances the paused main looper's clock, so that delayed work such as the next poll fires
	 * without real waiting.
	 */
	private void idleMainFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void eventsLeaveAndACachedOrderIsPolledUntilPaid() throws Exception {
		// Set before start, so the SDK sees the plugin id when it starts.
		SdkTestEnv.meta(MediaTrackUtils.MEDIA_PLUGIN_ID, "1");
		Activity activity = SdkTestEnv.start("8");
		KKKGameSdk sdk = KKKGameSdk.getInstance();
		sdk.roleCreate(activity, SdkTestEnv.loginWithRole(activity, game));

		KKKGameChargeInfo charge = new KKKGameChargeInfo();
		charge.setAmount(600);
		charge.setRate(10);
		charge.setProductName("金币");
		charge.setProductId("gold60");
		charge.setServerId("s1");
		charge.setServerName("one");
		charge.setRoleId("r1");
		charge.setRoleName("hero");
		charge.setRoleLevel("3");
		charge.setVipLevel("0");
		charge.setLastMoney("10");
		charge.setSociaty("none");
		charge.setCallbackURL("http://pay.example/notify");
		charge.setCallBackInfo("cp-order");
		sdk.charge(activity, charge);
		assertTrue(awaitEvent("order"));
		String orderId = server.latestOrderId();
		// each event once; Volley's threads may deliver them in any order
		List<String> sent = events();
		Collections.sort(sent);
		assertEquals(Arrays.asList("active", "login", "order", "register", "role_create", "role_login"), sent);
		JSONObject order = null;
		// The last "order" report wins; there is only one, so its ext must carry the created order
		// id.
		for (JSONObject report : server.mediaReports) {
			if (report.optString("event").equals("order")) {
				order = report.getJSONObject("ext");
			}
		}
		assertEquals(orderId, order.getString("order_id"));
		// The first report carries the plugin id set in the meta-data above.
		assertEquals("1", server.mediaReports.get(0).getString("plugin_id"));

		// unpaid: asked once, nothing reported, the order stays cached and is asked again later
		idleMainFor(PollingUtils.POLL_INTERVAL);
		assertTrue(awaitRequests("/fuse/order/status", 1));
		SdkTestEnv.idleFor(300);
		assertFalse(events().contains("pay"));
		assertEquals(1, MediaOrderDbUtils.queryUnfinished(activity).size());

		server.markPaid(orderId);
		// After markPaid, the next interval's query finds the order paid, a pay report with its
		// amount follows, and the cached row is removed.
		idleMainFor(PollingUtils.POLL_INTERVAL);
		assertTrue(awaitEvent("pay"));
		JSONObject pay = server.mediaReports.get(server.mediaReports.size() - 1).getJSONObject("ext");
		assertEquals(orderId, pay.getString("order_id"));
		assertEquals("600", pay.getString("amount"));
		assertTrue(MediaOrderDbUtils.queryUnfinished(activity).isEmpty());
		// a paid order is not asked about again
		idleMainFor(PollingUtils.POLL_INTERVAL * 2);
		SdkTestEnv.idleFor(300);
		assertEquals(2, server.requestsTo("/fuse/order/status").size());
	}

	@Test
	public void trackingOffSendsNothing() throws Exception {
		// No plugin id was set, so after login no media reports reach the server at all.
		Activity activity = SdkTestEnv.start("8");
		SdkTestEnv.loginWithRole(activity, game);
		SdkTestEnv.idleFor(300);
		assertTrue(server.mediaReports.toString(), server.mediaReports.isEmpty());
	}
}
