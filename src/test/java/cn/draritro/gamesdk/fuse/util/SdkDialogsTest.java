/*
 * Checks the SDK's dialogs as init and login open them. start restarts the test environment, which
 * the helpers reach through activity, and init starts the SDK with fixed rate and product
 * settings. Before init, the tests change the server's "union" config or its limits to pick which
 * dialog appears. awaitDialog polls the shown dialogs for an exact class, and click performs a
 * click and then idles the main looper. The tests cover the privacy and disagree dialogs,
 * real-name checks, update download and install, text and web notices, and the anti-addiction
 * countdowns.
 */
package cn.draritro.gamesdk.fuse.util;

import static cn.draritro.gamesdk.SdkTestEnv.await;
import static cn.draritro.gamesdk.SdkTestEnv.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SdkTestEnv;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.util.Utils;
import cn.draritro.gamesdk.fuse.FuseWebActivity;

import com.timeofwar.kkkwan.zzqx.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's dialogs as init and login open them, on the Huawei channel and the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

	private Activity activity;
	/**
	 * Records the SDK's calls to the game; the real-name test looks for its login answer.
	 */
	private SdkTestEnv.Recorder game = new SdkTestEnv.Recorder();

	/**
	 * Called again inside some tests so that a second init runs on a fresh start.
	 */
	private void start() throws Exception {
		activity = SdkTestEnv.start("8");
	}

	private void init() {
		KKKGameInitInfo info = new KKKGameInitInfo();
		info.setRate(10);
		info.setProductName("金币");
		KKKGameSdk.getInstance().init(activity, info, game);
	}

	/** Until a dialog of exactly this class is showing; returns the newest such one. */
	private static <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
		final Dialog[] found = new Dialog[1];
		await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				List<Dialog> dialogs = ShadowDialog.getShownDialogs();
				for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
					if (dialogs.get(i).getClass() == type && dialogs.get(i).isShowing()) {
						found[0] = dialogs.get(i);
					}
				}
				return found[0] != null;
			}
		});
		assertNotNull(type.getSimpleName() + " not shown", found[0]);
		return type.cast(found[0]);
	}

	private static TextView view(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted, so the effects can be asserted at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types the name and id into the two fields and presses confirm.
	 */
	private void fillRealName(RealNameDialog dialog, String name, String id) {
		((RightEventEditText) dialog.findViewById(R.id.kkk_fuse_reet_id_name)).getInputEditText().setText(name);
		((RightEventEditText) dialog.findViewById(R.id.kkk_fuse_reet_id_number)).getInputEditText().setText(id);
		click(dialog, R.id.kkk_fuse_btn_confirm);
	}

	@Test
	public void privacyDialogButtonsAndItsDisagreeDialog() throws Exception {
		start();
		// Turns the privacy notice on in the config the server returns before init asks for it.
		server.union.getJSONObject("init_privacy_notice").put("enable", 1);
		init();
		PrivacyDialog privacy = awaitDialog(PrivacyDialog.class);
		WebView page = (WebView) privacy.findViewById(R.id.kkk_fuse_yinsi_wv);
		assertEquals(server.baseUrl() + "/h5/privacy?a=1&theme=dark", shadowOf(page).getLastLoadedUrl());
		Object js = shadowOf(page).getJavascriptInterface("KKKSDK");
		// The page's script reads its agreement settings from this method as a JSON string.
		assertEquals("{\"visible\":1,\"ageLevel\":16,\"selected\":0}", js.getClass().getMethod("getAgreementConfig").invoke(js));
		assertEquals("不同意", view(privacy, R.id.kkk_fuse_dialog_btn_let).getText().toString());
		assertEquals("同意", view(privacy, R.id.kkk_fuse_dialog_btn_right).getText().toString());

		// "disagree" asks again; closing that question goes back to the privacy dialog
		click(privacy, R.id.kkk_fuse_dialog_btn_let);
		DisagreeDialog disagree = awaitDialog(DisagreeDialog.class);
		click(disagree, R.id.kkk_fuse_iv_header_close);
		assertFalse(disagree.isShowing());
		assertTrue(privacy.isShowing());
		assertFalse(Utils.isAgreeYinSi(activity));

		// its "agree and go on" closes both and init goes on as with "agree"
		click(privacy, R.id.kkk_fuse_dialog_btn_let);
		disagree = awaitDialog(DisagreeDialog.class);
		click(disagree, R.id.kkk_fuse_btn_yes);
		assertFalse(disagree.isShowing());
		assertFalse(privacy.isShowing());
		assertTrue(Utils.isAgreeYinSi(activity));

		start();
		// A fresh start with version "2" shows the privacy dialog again, this time to test the
		// right-hand "agree" button.
		server.union.getJSONObject("init_privacy_notice").put("enable", 1).put("version", "2");
		init();
		privacy = awaitDialog(PrivacyDialog.class);
		click(privacy, R.id.kkk_fuse_dialog_btn_right);
		assertFalse(privacy.isShowing());
		assertTrue(Utils.isAgreeYinSi(activity));
	}

	@Test
	public void realNameRefusesEmptyAndMalformedIdsAndSendsAValidOne() throws Exception {
		start();
		server.realNameMode = 2;
		init();
		assertTrue(SdkTestEnv.awaitInit());
		KKKGameSdk.getInstance().login(activity);
		// Feeds the sign-in result back to the SDK, which continues login up to the real-name
		// dialog.
		KKKGameSdk.getInstance().onActivityResult(1000, Activity.RESULT_OK, SdkTestEnv.signInScreen(activity));
		RealNameDialog shown = awaitDialog(RealNameDialog.class);
		assertEquals("确认", view(shown, R.id.kkk_fuse_btn_confirm).getText().toString());

		// each refused try on a dialog of its own: one dialog takes one try per 5 s
		String[][] refused = {{"", "身份证号不能为空"}, {"1101051949", "身份证号长度不正确"}, {"110105174912310021", "身份证格式错误"}};
		for (String[] id : refused) {
			RealNameDialog dialog = new RealNameDialog(activity);
			dialog.show();
			fillRealName(dialog, "张三", id[0]);
			assertEquals(id[1], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// None of the refused tries reached the server.
		assertTrue(server.requestsTo("/fuse/user/real_name").isEmpty());

		fillRealName(shown, "张三", "11010519491231002X");
		// The game's login answer with code 0 shows that real-name succeeded and login went on.
		assertTrue(await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				return game.calls.toString().contains("login(0,");
			}
		}));
		assertFalse(shown.isShowing());
		JSONObject sent = server.requestsTo("/fuse/user/real_name").get(0);
		assertEquals("11010519491231002X", sent.getString("id_card"));
		// The age is set from the id's birth date, 1949 here, so it is at least 18.
		assertTrue(CommonBackLoginInfo.getInstance().age >= 18);
	}

	@Test
	public void updateDialogDownloadsAndInstalls() throws Exception {
		start();
		byte[] apk = "new game apk".getBytes("UTF-8");
		server.putFile("game.apk", apk);
		server.union.getJSONObject("update_config").put("is_update", 1).put("title", "新版本")
				.put("content", "<p>修复问题</p>").put("update_url", server.fileUrl("game.apk"));
		init();
		UpdateDialog dialog = awaitDialog(UpdateDialog.class);
		assertEquals("新版本", view(dialog, R.id.kkk_fuse_update_title).getText().toString());
		assertEquals("以后再说", view(dialog, R.id.kkk_fuse_update_btn_cancel).getText().toString());
		final TextView button = view(dialog, R.id.kkk_fuse_update_btn_update);
		assertEquals("立即更新", button.getText().toString());

		// The first click downloads the file, and the same button's text changes when the download
		// is done. The second click then starts the install intent.
		click(dialog, R.id.kkk_fuse_update_btn_update);
		assertTrue(await(new SdkTestEnv.Until() {
			@Override
			public boolean done() {
				return "立即安装".equals(button.getText().toString());
			}
		}));
		click(dialog, R.id.kkk_fuse_update_btn_update);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at a file holding exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void noticeDialogsOpenTheirLinks() throws Exception {
		// a text notice: its button opens the detail page in the SDK's web page
		start();
		String detail = server.baseUrl() + "/h5/detail";
		server.union.put("init_notice", new JSONObject().put("title", "公告").put("content", "今晚维护")
				.put("url", detail).put("url_type", 0).put("expire_type", 1));
		init();
		NoticeDialog2 notice = awaitDialog(NoticeDialog2.class);
		assertEquals("公告", view(notice, R.id.kkk_fuse_notice_title).getText().toString());
		assertEquals("今晚维护", view(notice, R.id.kkk_fuse_notice_content).getText().toString());
		assertEquals("查看详情", view(notice, R.id.kkk_fuse_notice_btn_left).getText().toString());
		// With url_type 0, the detail button opens FuseWebActivity with the link as its "url"
		// extra, started from the application.
		click(notice, R.id.kkk_fuse_notice_btn_left);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FuseWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(detail, page.getStringExtra("url"));

		// an H5 notice: the page in the dialog, its link (url_type 1) in the browser
		start();
		server.union.put("init_notice", new JSONObject().put("title", "活动").put("url", detail).put("url_type", 1)
				.put("expire_type", 1).put("half_url", server.baseUrl() + "/h5/notice"));
		init();
		// The web notice dialog is found by its web view instead of by class, polling up to 2000 ×
		// 10 ms.
		Dialog h5 = null;
		for (int i = 0; h5 == null && i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != null && latest.isShowing() && latest.findViewById(R.id.kkk_fuse_h5_notice_wv) != null) {
				h5 = latest;
			}
			Thread.sleep(10);
		}
		WebView web = (WebView) h5.findViewById(R.id.kkk_fuse_h5_notice_wv);
		assertEquals(server.baseUrl() + "/h5/notice", shadowOf(web).getLastLoadedUrl());
		click(h5, R.id.kkk_fuse_h5_notice_btn_detail);
		// With url_type 1, the detail button starts a VIEW intent with the link, for the browser.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(detail, browser.getDataString());
		click(h5, R.id.kkk_fuse_h5_notice_close);
		assertFalse(h5.isShowing());
	}

	@Test
	public void antiAddictionDialogsCountDown() throws Exception {
		start();
		SdkTestEnv.loginWithRole(activity, game);
		// a guest whose time is used up: exit or real-name, with a countdown on "exit"
		server.guestLimitSeconds = 0;
		CommonBackLoginInfo.getInstance().addictionInfo_interval = 1;
		LoginFlow.sdkManager.startRoleOnlineWork();
		TipsFuseConfirmDialog guest = awaitDialog(TipsFuseConfirmDialog.class);
		assertEquals("退出游戏(10s)", view(guest, R.id.kkk_fuse_tips_btn_left).getText().toString());
		// Three seconds of looper time take the countdown from 10 to 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("退出游戏(7s)", view(guest, R.id.kkk_fuse_tips_btn_left).getText().toString());
		// The right-hand button closes the dialog and stops the countdown, and the left label goes
		// back to plain text without the seconds.
		click(guest, R.id.kkk_fuse_tips_btn_right);
		assertFalse(guest.isShowing());
		assertEquals("退出游戏", view(guest, R.id.kkk_fuse_tips_btn_left).getText().toString());

		// real-named as a minor whose time is used up: the next heartbeat ends the game after a countdown
		server.minorLimitSeconds = 0;
		// A 2015 birth date makes the player a minor, and with the minor limit at 0 the next check
		// shows a dialog whose "OK" counts down from 10.
		fillRealName(awaitDialog(RealNameDialog.class), "李四", "110105201501010017");
		TipsFuseDialog minor = awaitDialog(TipsFuseDialog.class);
		assertEquals("确定(10s)", view(minor, R.id.kkk_fuse_tips_btn_right).getText().toString());
		minor.dismiss();
	}
}
