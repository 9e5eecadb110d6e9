/*
 * Checks that payment order notices are kept and resent. setUp saves one order under a channel key
 * in the "commonsdk" preferences and sends its notice. The server refuses the notice while the
 * order is unpaid, so the order stays stored, and setUp waits until the static retryHandler holds
 * a pending resend. Only then does setUp mark the order paid. The first test resends kept orders
 * as a login would, and the second lets the retry fire after 30 seconds of looper time. Both wait
 * until the stored value is empty and the server saw the notice delivered.
 */
package cn.draritro.gamesdk.fuse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.server.SdkServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayOrderCacheTest {

	private SdkServer server;
	private Activity activity;
	private JSONObject order;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		server.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestApi.init(activity, new Config());
		// The server appends each notice it receives to "notices" and sets "delivered" once it
		// accepts one.
		order = new JSONObject().put("order_id", "o1").put("user_id", "").put("amount", "6")
				.put("notices", new JSONArray());
		server.orders.put("o1", order);
		PayOrderCache.saveAndSendOrder(activity, "huawei", server.baseUrl() + "/fuse/order/notice",
				new JSONObject().put("order_id", "o1").put("amount", "6"));
		// the server refuses the notice of an unpaid order: the order stays kept, a resend is due
		final Field retry = PayOrderCache.class.getDeclaredField("retryHandler");
		retry.setAccessible(true);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Handler) retry.get(null)).hasMessages(119);
			}
		}));
		assertEquals(1, order.getJSONArray("notices").length());
		// The kept value is encoded with StringCodec; once decoded, it is a JSON array of orders.
		String kept = StringCodec.decode(stored());
		assertEquals("o1", new JSONArray(kept).getJSONObject(0).getString("order_id"));
		// The order is marked paid only after the first refusal, so the next notice is accepted.
		server.markPaid("o1");
	}

	private String stored() {
		// An empty string is returned when the key is absent, which removed() reads as "no order
		// kept".
		return activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE).getString("huawei", "");
	}

	private Callable<Boolean> removed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return stored().isEmpty();
			}
		};
	}

	/**
	 * Idles the main looper and checks the condition every 10 ms, giving up after 20 s of real
	 * time.
	 */
	private static boolean await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@Test
	public void keptOrderIsResentAtLoginAndRemovedWhenConfirmed() throws Exception {
		// Resending at login does not wait for the retry timer; the kept order is sent again and
		// removed once accepted.
		PayOrderCache.resendHistoryOrders(activity, "huawei", new JSONObject(), new Config());
		assertTrue(await(removed()));
		assertTrue(order.optBoolean("delivered"));
	}

	@Test
	public void refusedNoticeIsRetriedThirtySecondsLater() throws Exception {
		// After 29 s of looper time the retry has not fired and the server still holds one notice;
		// one more second reaches 30 s and the resend goes out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(1, order.getJSONArray("notices").length());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(await(removed()));
		assertTrue(order.optBoolean("delivered"));
	}
}
