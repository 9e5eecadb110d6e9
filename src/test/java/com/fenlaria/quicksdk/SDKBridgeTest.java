/*
 * Drives the scripts' calls into quicksdk's SDKBridge against SdkServer on the Huawei and Dangle
 * channels. startGame starts an activity on a channel, hands it to SDKBridge.onCreate and waits
 * for init. Each test then makes bridge calls in the order the scripts would. Answers are read
 * from Cocos2dxLuaJavaBridge.CALLS through awaitLua and luaCall, and server effects from its
 * users, orders and request log. login stands in for the sign-in screen's result under request
 * code 1000. tearDown resets SdkTestEnv after each test.
 */
package com.fenlaria.quicksdk;

import static cn.draritro.gamesdk.SdkTestEnv.awaitInit;
import static cn.draritro.gamesdk.SdkTestEnv.awaitLua;
import static cn.draritro.gamesdk.SdkTestEnv.awaitRequests;
import static cn.draritro.gamesdk.SdkTestEnv.awaitScreen;
import static cn.draritro.gamesdk.SdkTestEnv.luaCall;
import static cn.draritro.gamesdk.SdkTestEnv.server;
import static cn.draritro.gamesdk.SdkTestEnv.signInScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.channel.CommonInterfaceImplKKK;
import cn.draritro.gamesdk.fuse.util.RealNameDialog;
import cn.draritro.gamesdk.fuse.util.RightEventEditText;
import cn.draritro.gamesdk.server.SdkServer;

import com.huawei.hms.iap.Iap;
import com.timeofwar.kkkwan.zzqx.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game scripts' SDK calls through SDKBridge, on the Huawei channel (id 8) and the SDK server
 * stand-in; every answer is read where the scripts get it (Lua).
 */
@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {

	/**
	 * Role data for doSubmitData in snake_case keys. Its role_id "r1" is looked for in the
	 * server's report and the channel's log.
	 */
	private static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"3\",\"server_id\":\"s1\","
			+ "\"server_name\":\"one\",\"vip_level\":\"0\",\"balance\":\"10\",\"cr_time\":\"1700000000\",\"role_score\":\"99\","
			+ "\"union_name\":\"\",\"union_id\":\"\"}";
	/**
	 * The role as doRealPay takes it, with camelCase keys and the product id gold60.
	 */
	private static final String PAY_ROLE = "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverName\":\"one\","
			+ "\"sRechid\":\"gold60\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"balance\":\"10\",\"unionName\":\"\"}";

	private Cocos2dxActivity activity;

	/** The game starts (Airfight hands its activity to SDKBridge.onCreate) on this channel. */
	private void startGame(int channelId) throws Exception {
		activity = SdkTestEnv.start(String.valueOf(channelId));
		SDKBridge.onCreate(activity, null);
		// Fails the test at once if init never finishes, so later steps don't run against an SDK
		// that isn't ready.
		assertTrue(awaitInit());
	}

	@After
	public void tearDown() throws Exception {
		SdkTestEnv.reset();
	}

	/** Lua's login answer: the token is the SDK's login JSON, whose userId is the server's cp_user_id. */
	private JSONObject login(String openId) throws Exception {
		// Cleared so that awaitLua finds this login's answer, not one from earlier.
		Cocos2dxLuaJavaBridge.CALLS.clear();
		// signInScreen gives the intent the SDK started for sign-in, or null if none was started.
		Intent signIn = signInScreen(activity);
		assertNotNull("sign-in screen", signIn);
		// A given openId makes the sign-in belong to another player, so the server creates a
		// second user.
		if (openId != null) {
			signIn.putExtra("openId", openId);
		}
		// Returns the sign-in screen's result under request code 1000, as that screen would on
		// success.
		SDKBridge.onActivityResult(activity, 1000, Activity.RESULT_OK, signIn);
		String call = awaitLua("onSDKLoginSuccessNew(");
		assertNotNull(Cocos2dxLuaJavaBridge.CALLS.toString(), call);
		// The call reads onSDKLoginSuccessNew(<json>). The name and the closing bracket are
		// stripped, and its token field holds a JSON string of its own.
		JSONObject answer = new JSONObject(call.substring("onSDKLoginSuccessNew(".length(), call.length() - 1));
		return new JSONObject(answer.getString("token"));
	}

	private String serverCpUserId(String userId) throws Exception {
		// server.users maps each user id to that user's JSON record.
		return server.users.get(userId).getString("cp_user_id");
	}

	@Test
	public void doLoginEndsInLuaWithTheServersUser() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		SDKBridge.doLogin();
		JSONObject token = login(null);

		// One login makes exactly one server user, whose cp_user_id is the token's userId.
		assertEquals(1, server.users.size());
		String userId = server.users.keySet().iterator().next();
		assertEquals(serverCpUserId(userId), token.getString("userId"));
		assertEquals(0, token.getInt("statusCode"));
	}

	@Test
	public void doSubmitDataReachesServerAndChannel() throws Exception {
		startGame(CommonInterfaceImplKKK.DANGLE);
		SDKBridge.doLogin();
		assertNotNull(awaitLua("onSDKLoginSuccessNew("));

		// Type 1 is sent on to the server as upload_type "1".
		SDKBridge.doSubmitData(1, ROLE);
		assertTrue(awaitRequests("/fuse/role/report", 1));
		JSONObject report = server.requestsTo("/fuse/role/report").get(0);
		assertEquals("1", report.getString("upload_type"));
		assertTrue(report.toString(), report.toString().contains("\"r1\""));
		// The Dangle channel logs the role under the tag "Downjoy" as "role type=1
		// r1/hero@s1/one".
		assertTrue(channelLog().contains("role type=1 r1/hero@s1/one"));
	}

	private static String channelLog() {
		StringBuilder sb = new StringBuilder();
		// Joins every message logged under the tag, one per line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Downjoy")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void doRealPayMakesAnOrderReachesThePayScreenAndOnlyPaidReachesLua() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		SDKBridge.doLogin();
		login(null);
		SDKBridge.doSubmitData(1, ROLE);

		// The price 6.0 becomes the order amount "600", so the server receives the amount × 100.
		SDKBridge.doRealPay(1, 6.0f, PAY_ROLE, "cp-order-1");
		assertTrue(awaitRequests("/fuse/order/create", 1));
		ShadowActivity.IntentForResult payScreen = awaitScreen(activity);
		assertNotNull("pay screen", payScreen);
		// The pay screen is started with request code 3000, and its results are returned under the
		// same code.
		assertEquals(3000, payScreen.requestCode);
		JSONObject order = server.orders.get(server.latestOrderId());
		assertEquals("600", order.getString("amount"));

		// the player leaves the pay screen without paying: the game hears "not paid"
		SDKBridge.onActivityResult(activity, 3000, Activity.RESULT_CANCELED, payScreen.intent);
		// The absence of a call can't be awaited, so 300 ms are idled before checking that none
		// came.
		SdkTestEnv.idleFor(300);
		assertNull(luaCall("onSDKPayDone"));
		assertFalse(order.optBoolean("paid"));

		// paid at the store (the test's own call): the server delivers it from the purchase, the game hears it
		Iap.setPaid(true);
		// Iap.setPaid(true) makes the store report a purchase, and the same pay-screen result then
		// ends in onSDKPayDone.
		SDKBridge.onActivityResult(activity, 3000, Activity.RESULT_OK, payScreen.intent);
		assertEquals("onSDKPayDone(pay done)", awaitLua("onSDKPayDone"));
	}

	@Test
	public void doExitGameOpensTheChannelsExitViewAndQuitReachesLua() throws Exception {
		startGame(CommonInterfaceImplKKK.DANGLE);
		SDKBridge.doLogin();
		assertNotNull(awaitLua("onSDKLoginSuccessNew("));

		// doExitGame returns 0 at once; the exit view is then the latest dialog, and its positive
		// button quits.
		assertEquals(0, SDKBridge.doExitGame());
		AlertDialog exitView = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exitView.isShowing());
		exitView.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("onSdkExitGame(exit)", awaitLua("onSdkExitGame"));
	}

	@Test
	public void switchAccountAndLogoutReachLua() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		SDKBridge.doLogin();
		JSONObject first = login(null);

		SDKBridge.doReLogin();
		// Signing in as "another-player" makes a second server user with a different userId.
		JSONObject second = login("another-player");

		// A re-login is reported to the scripts as an account change.
		assertNotNull(luaCall("onSDKChangeAccountSuccessNew("));
		assertEquals(2, server.users.size());
		assertFalse(first.getString("userId").equals(second.getString("userId")));

		SDKBridge.doLogout();
		assertEquals("onSDKLogoutSuccess(nodata)", awaitLua("onSDKLogoutSuccess"));
	}

	@Test
	public void refusedLoginReachesTheGameAsFailure() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		// The server now answers login with code 1005 and this message, which the player then sees
		// as a toast.
		server.refuse("/fuse/user/login", 1005, "账号已封禁");
		SDKBridge.doLogin();
		Cocos2dxLuaJavaBridge.CALLS.clear();
		// Cleared after doLogin so that only the answers to the refused sign-in are checked.
		SDKBridge.onActivityResult(activity, 1000, Activity.RESULT_OK, signInScreen(activity));

		// loginOnFinish(-1) is what SDKManager hands to Lua as a logout
		assertEquals("onSDKLogoutSuccess(nodata)", awaitLua("onSDKLogoutSuccess"));
		assertNull(luaCall("onSDKLoginSuccessNew"));
		assertEquals("账号已封禁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyBindPhoneAgeAndInitFailCallsAnswerTheScripts() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		SDKBridge.doLogin();
		login(null);

		SDKBridge.doCopy("gift-2026");
		// The copy reaches the clipboard through the main looper, so 100 ms are idled first.
		SdkTestEnv.idleFor(100);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the server's user has no phone bound and is not verified yet
		SDKBridge.checkBindPhone();
		// The new server user has no phone bound, so the answer is 0; the real-name and age checks
		// also give 0.
		assertEquals("onSuccessVerifyPhone(0)", awaitLua("onSuccessVerifyPhone"));
		assertEquals(0, SDKBridge.doCheckIsRealName());
		assertEquals(0, SDKBridge.doGetUserAge());

		SDKBridge.finishGameOnInitFail();
		SdkTestEnv.idleFor(100);
		// finishGameOnInitFail finishes the game's activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void initStateReachesLuaAsEndInitSDK() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		// A successful init reaches the scripts as endInitSDK(1). The failed init in the next test
		// gives endInitSDK(2).
		assertEquals("endInitSDK(1)", awaitLua("endInitSDK("));
	}

	@Test
	public void loginAfterAFailedInitEndsInTheInitFailDialog() throws Exception {
		// a game id of 0 is no game id: init fails
		SdkTestEnv.meta("3KWAN_GAMEID", "0");
		// The finally block puts the game id back to 1001 even if an assertion fails, so later
		// tests init normally.
		try {
			// Starts the game by hand, because startGame asserts that init succeeds.
			activity = SdkTestEnv.start(String.valueOf(CommonInterfaceImplKKK.HUAWEI));
			SDKBridge.onCreate(activity, null);
			assertEquals("endInitSDK(2)", awaitLua("endInitSDK("));
			// The dialog is awaited only after five attempts. The test does not pin which attempt
			// shows it.
			for (int i = 0; i < 5; i++) {
				SDKBridge.doLogin();
			}
			assertEquals("showSDKInitFailDlg(nodata)", awaitLua("showSDKInitFailDlg"));
		} finally {
			SdkTestEnv.meta("3KWAN_GAMEID", "1001");
		}
	}

	@Test
	public void openRealNamePageSendsTheVerifiedAgeToLua() throws Exception {
		startGame(CommonInterfaceImplKKK.HUAWEI);
		SDKBridge.doLogin();
		login(null);

		SDKBridge.openRealNamePage();
		RealNameDialog page = (RealNameDialog) ShadowDialog.getLatestDialog();
		// The real-name page opened from the scripts shows its close button.
		assertEquals(View.VISIBLE, page.findViewById(R.id.kkk_fuse_iv_header_close).getVisibility());
		((RightEventEditText) page.findViewById(R.id.kkk_fuse_reet_id_name)).getInputEditText().setText("张三");
		((RightEventEditText) page.findViewById(R.id.kkk_fuse_reet_id_number)).getInputEditText().setText(SdkServer.makeIdCard("20000101"));
		// makeIdCard builds an id number with the birth date 20000101. The age the server stores
		// for the user is the one the scripts must get, as a string in JSON.
		page.findViewById(R.id.kkk_fuse_btn_confirm).performClick();
		String call = awaitLua("onSDKRealNameAuthSuccess(");
		String age = server.users.values().iterator().next().getString("age");
		assertEquals("onSDKRealNameAuthSuccess({\"age\":\"" + age + "\"})", call);
	}
}
