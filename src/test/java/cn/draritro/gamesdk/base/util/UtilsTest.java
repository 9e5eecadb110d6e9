package cn.draritro.gamesdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.draritro.gamesdk.base.entity.AppUpdate;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules init and charge rest on: the server's downtime window, the privacy notice's version,
 * the update kept for the next init, the charge's product text.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static String at(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	@Test
	public void downtimeHoldsOnlyInsideTheServersWindow() {
		long hour = 3600 * 1000L;
		assertTrue(Utils.checkDownTime(at(-hour), at(hour)));
		assertFalse(Utils.checkDownTime(at(hour), at(2 * hour)));
		assertFalse(Utils.checkDownTime(at(-2 * hour), at(-hour)));
		assertFalse(Utils.checkDownTime("", at(hour)));
	}

	@Test
	public void aNewPrivacyVersionAsksForAgreementAgain() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(Utils.isAgreeYinSi(app));
		assertTrue(Utils.isShowYinSiDialog(app, "3"));
		Utils.setAgreeYinSi(app, true);
		assertFalse(Utils.isShowYinSiDialog(app, "3"));
		assertTrue(Utils.isAgreeYinSi(app));

		assertTrue(Utils.isShowYinSiDialog(app, "4"));
		assertFalse(Utils.isAgreeYinSi(app));
	}

	@Test
	public void theServersUpdateIsKeptForTheNextInit() {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(Utils.getAppUpdateInfo(app));
		AppUpdate update = new AppUpdate();
		update.last_app_version = "1.0";
		update.task_id = 12;
		update.is_update = 1;
		update.update_type = 2;
		update.update_url = "http://127.0.0.1/game.apk";
		Utils.setAppUpdateInfo(app, update);

		AppUpdate kept = Utils.getAppUpdateInfo(app);
		assertEquals(update.toJson(update).toString(), kept.toJson(kept).toString());
	}

	@Test
	public void productTextCountsTheCoinsOfTheWholeAmount() {
		KKKGameChargeInfo info = new KKKGameChargeInfo();
		info.setAmount(650);
		info.setRate(10);
		info.setProductName("金币");
		assertEquals("65金币", Utils.getDes(info));
	}
}
