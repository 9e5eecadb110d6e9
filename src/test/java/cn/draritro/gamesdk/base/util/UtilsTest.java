package cn.draritro.gamesdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules init and charge rest on: the server's downtime window and the charge's product text.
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
	public void productTextCountsTheCoinsOfTheWholeAmount() {
		KKKGameChargeInfo info = new KKKGameChargeInfo();
		info.setAmount(650);
		info.setRate(10);
		info.setProductName("金币");
		assertEquals("65金币", Utils.getDes(info));
	}
}
