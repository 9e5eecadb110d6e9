/*
 * Drives four channel adapters end to end through KKKGameSdk. For each one, startAndLogin picks
 * the channel by id through SdkTestEnv, then inits and logs in. The test then reports roles, pays
 * twice, works the exit dialog and plays a logout from the channel side. Results are read from
 * three places: the game Recorder's calls, the requests SdkTestEnv.server recorded, and the
 * Robolectric log lines the channel SDK classes write under their own tags. Those classes keep
 * static paid and failure switches, which tearDown resets together with the channel metadata so
 * the next test starts from the defaults.
 */
package cn.draritro.gamesdk.channel.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.channel.CommonInterfaceImplKKK;

import com.daqin.game.sdk.DaQinSDKCallBackListener;
import com.daqin.game.sdk.DaQinSdkManager;
import com.downjoy.Downjoy;
import com.downjoy.LogoutListener;
import com.gionee.gamesdk.floatwindow.GamePayManager;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

/** The Dangle, Jinli, Junhai and DaQin adapters, each chosen by its id, run through KKKGameSdk as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdksTest {

	/**
	 * heard is given the start of a callback text the game must have received, such as "init(0,".
	 */
	private final SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();
	private Activity activity;
	private KKKGameSdk sdk;

	@After
	public void tearDown() throws Exception {
		Downjoy.setPaid(false);
		GamePayManager.setPaid(false);
		ChannelInterface.setPaid(false);
		DaQinSdkManager.setPaid(false);
		DaQinSdkManager.setSignInFails(false);
		// Puts the channel id metadata back to "8" after a test chose another channel.
		SdkTestEnv.meta("3KWAN_Platform_ChanleId", "8");
		SdkTestEnv.reset();
	}

	/** Starts the game on the channel with this id (application hooks, init), then logs in. */
	private void startAndLogin(int channelId) throws Exception {
		// The log is cleared first, so the log() checks below see only this test's lines.
		ShadowLog.clear();
		activity = SdkTestEnv.start(String.valueOf(channelId));
		sdk = KKKGameSdk.getInstance();
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setLocation(4);
		info.setRate(10);
		info.setProductName("金币");
		sdk.init(activity, info, game);
		// Each step is checked right after it runs, so a failure points at the step that did not
		// answer 0.
		game.heard("init(0,");
		sdk.login(activity);
		game.heard("login(0,");
		// Clearing the calls leaves only what the test itself triggers afterwards.
		game.calls.clear();
	}

	/**
	 * Joins every message logged under the tag, one per line, so tests can search with contains or
	 * with a "(?s)" regex that spans lines.
	 */
	private static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Returns the ext_channel object of the latest login request the server saw; after a reLogin,
	 * that is the newest login.
	 */
	private JSONObject lastLoginExt() throws Exception {
		List<JSONObject> logins = SdkTestEnv.server.requestsTo("/fuse/user/login");
		return logins.get(logins.size() - 1).getJSONObject("ext_channel");
	}

	/**
	 * Sends a fixed order of amount 600 at rate 10 and expects the given status code; the
	 * channel's paid switch decides whether that code is "-2" or "0".
	 */
	private void pay(String heardCode) throws Exception {
		KKKGameChargeInfo c = new KKKGameChargeInfo();
		c.setAmount(600);
		c.setRate(10);
		c.setProductName("金币");
		c.setProductId("p60");
		c.setServerId("s1");
		c.setServerName("S1");
		c.setRoleId("r1");
		c.setRoleName("Ace");
		c.setRoleLevel("7");
		c.setVipLevel("2");
		c.setLastMoney("50");
		c.setSociaty("Wing");
		c.setCallbackURL("http://127.0.0.1/cb");
		c.setCallBackInfo("cp-1");
		sdk.charge(activity, c);
		game.heard("charge(" + heardCode + ",");
	}

	/**
	 * Sends one role through create, login and level update; the tests then look for role types or
	 * actions 1, 2 and 3 in the channel log.
	 */
	private void reportRoles() {
		KKKGameRoleData r = new KKKGameRoleData();
		r.setServerId("s1");
		r.setServerName("S1");
		r.setRoleId("r1");
		r.setRoleName("Ace");
		r.setRoleLevel("7");
		r.setVipLevel("2");
		r.setUserMoney("50");
		r.setRoleCTime("1700000000");
		r.setPower("900");
		r.setPartyName("Wing");
		sdk.roleCreate(activity, r);
		sdk.roleLogin(activity, r);
		sdk.roleLevelUpdate(activity, r);
	}

	/** The logout listener the adapter gave the channel SDK, as the SDK holds it (to play a logout in the SDK's own UI). */
	private static Object logoutListener(Class<?> sdkClass, Object sdk, String field) throws Exception {
		// getDeclaredField finds only fields declared on sdkClass itself; for a static field the
		// sdk argument is null, as with ChannelInterface.
		Field f = sdkClass.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(sdk);
	}

	/** Presses a button of the exit dialog the SDK (or the adapter) showed. */
	private void exitDialog(int button, String heardCode) throws Exception {
		// The exit view is shown only after hasExitView confirms that the adapter has one.
		assertTrue(sdk.hasExitView(activity));
		sdk.showExitView(activity);
		// Running the main looper lets the dialog posted by showExitView appear before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// A null code means no exit callback is checked for this button.
		if (heardCode != null) {
			game.heard("exit(" + heardCode + ",");
		}
	}

	@Test
	public void dangle() throws Exception {
		startAndLogin(CommonInterfaceImplKKK.DANGLE);
		JSONObject ext = lastLoginExt();
		assertEquals("local-dangle-app-id", ext.getString("appid"));
		// The umid sent to the server at login is the one the Downjoy SDK logged in with.
		assertTrue(log("Downjoy").contains("login " + ext.getString("umid")));

		reportRoles();
		String roles = log("Downjoy");
		assertTrue(roles, roles.contains("role type=2 r1/Ace@s1/S1 level=7 created=1700000000"));
		assertTrue(roles.contains("role type=1 r1") && roles.contains("role type=3 r1"));

		// The order comes from getOrderId: its ext and cpSign reach the payment; 600 cents are 6 yuan.
		pay("-2");
		String order = SdkTestEnv.server.latestOrderId();
		assertTrue(log("Downjoy").contains("pay " + order + " money=6.0"));
		// "(?s)" lets ".*" cross the newlines that log() inserts; cpSign must be 32 lowercase hex
		// characters.
		assertTrue(log("Downjoy").matches("(?s).*ext=" + order + " cpSign=[0-9a-f]{32} .*"));
		Downjoy.setPaid(true);
		pay("0");

		// Cancelling the exit dialog gives -1; confirming it gives 0.
		exitDialog(DialogInterface.BUTTON_NEGATIVE, "-1");
		exitDialog(DialogInterface.BUTTON_POSITIVE, "0");

		((LogoutListener) logoutListener(Downjoy.class, Downjoy.getInstance(), "logoutListener")).onLogoutSuccess();
		game.heard("relogin(0,");
		sdk.reLogin(activity);
		game.heard("login(0,");
	}

	@Test
	public void jinli() throws Exception {
		startAndLogin(CommonInterfaceImplKKK.JINLI);
		assertTrue(log("GamePlatform").contains("init local-app-key"));
		JSONObject ext = lastLoginExt();
		assertEquals("local-app-key", ext.getString("id"));
		// The login ext carries a nonce of exactly 8 characters.
		assertEquals(8, ext.getString("nonce").length());
		assertTrue(ext.getString("AmigoToken").length() > 0);

		// The order comes from getOrderId: channel_result goes to the payment, its out_order_no is the order.
		pay("-2");
		String order = SdkTestEnv.server.latestOrderId();
		assertTrue(log("GamePlatform").contains("\"out_order_no\":\"" + order + "\""));
		// The first order-create request carries the app key as api_key.
		JSONObject asked = SdkTestEnv.server.requestsTo("/fuse/order/create").get(0).getJSONObject("ext_channel");
		assertEquals("local-app-key", asked.getString("api_key"));
		GamePayManager.setPaid(true);
		pay("0");

		exitDialog(DialogInterface.BUTTON_NEGATIVE, "-1");
		exitDialog(DialogInterface.BUTTON_POSITIVE, "0");

		sdk.reLogin(activity);
		game.heard("login(0,");
		assertTrue(log("GamePlatform").contains("auto=false"));
	}

	@Test
	public void junhai() throws Exception {
		startAndLogin(CommonInterfaceImplKKK.JUNHAI);
		assertTrue(lastLoginExt().getString("session_id").length() > 0);
		// The server's answer reaches the SDK through the adapter's handler, and the SDK accepts it.
		for (int i = 0; i < 50 && !log("ChannelInterface").contains("onLoginRsp"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(log("ChannelInterface"), log("ChannelInterface").contains("onLoginRsp true"));

		reportRoles();
		String roles = log("ChannelInterface");
		assertTrue(roles, roles.contains("uploadUserData action=2 role=r1/Ace@s1/S1 level=7 vip=2 balance=50"));
		assertTrue(roles.contains("uploadUserData action=1") && roles.contains("uploadUserData action=3"));

		pay("-2");
		// Junhai receives the amount as 600 unchanged, where Dangle logs 6.0.
		assertTrue(log("ChannelInterface").contains("buy order=" + SdkTestEnv.server.latestOrderId() + " money=600"));
		ChannelInterface.setPaid(true);
		pay("0");

		// The SDK has no exit UI (26): the adapter asks itself; "继续游戏" tells the game nothing.
		exitDialog(DialogInterface.BUTTON_POSITIVE, null);
		exitDialog(DialogInterface.BUTTON_NEGATIVE, "0");
		assertTrue(game.calls.toString(), game.calls.isEmpty());

		((AccountActionListener) logoutListener(ChannelInterface.class, null, "accountActionListener")).onAccountLogout();
		game.heard("relogin(0,");
		sdk.reLogin(activity);
		game.heard("login(0,");

		// an answer without the check of the Junhai session fails the login
		SdkTestEnv.server.junhaiChecked = false;
		sdk.reLogin(activity);
		game.heard("login(-1,");
	}

	@Test
	public void daqin() throws Exception {
		startAndLogin(CommonInterfaceImplKKK.DAQIN);
		JSONObject ext = lastLoginExt();
		assertEquals("daqin", ext.getString("channel"));
		assertEquals("1001", ext.getString("game_id"));
		assertTrue(log("DaQinSdk").contains("showFloatingButton"));
		// a new sign-in of the same DaQin account (a new token) is the same game user
		sdk.reLogin(activity);
		game.heard("login(0,");
		// server.users counts the game users; the reLogin with a new token still leaves one.
		assertEquals(1, SdkTestEnv.server.users.size());

		reportRoles();
		String roles = log("DaQinSdk");
		assertTrue(roles, roles.contains("reportGameRole type=2 role=r1/Ace@s1/S1 level=7 created=1700000000 balance=50.0"));
		assertTrue(roles.contains("reportGameRole type=1") && roles.contains("reportGameRole type=3"));

		// 224 (unpaid) reaches the game as -2, 223 as 0.
		pay("-2");
		// The DaQin SDK receives money 6 for the amount 600, together with the product id, product
		// name and a count of 1.
		assertTrue(log("DaQinSdk").contains("pay money=6 product=p60/金币 x1"));
		DaQinSdkManager.setPaid(true);
		pay("0");

		exitDialog(DialogInterface.BUTTON_NEGATIVE, "-1");
		exitDialog(DialogInterface.BUTTON_POSITIVE, "0");

		((DaQinSDKCallBackListener) logoutListener(DaQinSdkManager.class, DaQinSdkManager.defaultSDK(), "logoutListener"))
				.callBack(215, "");
		game.heard("relogin(0,");
		sdk.reLogin(activity);
		game.heard("login(0,");

		// With sign-in set to fail, the next login ends with -1.
		DaQinSdkManager.setSignInFails(true);
		sdk.reLogin(activity);
		game.heard("login(-1,");
	}
}
