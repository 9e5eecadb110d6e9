/*
 * Checks local alerts. SDKBridge.startAllAlert schedules alarms from a JSON list, and
 * cancelAllAlert clears them by type. AlertService shows a notification only outside the quiet
 * window that quicksdk's SDKBridge.setAlterTime sets. setUp hands an activity to SDKMgr, as the
 * game does before bridge calls.
 */
package com.fenlaria.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlaria.plane.sdkmgr.SDKBridge;
import com.fenlaria.plane.sdkmgr.SDKMgr;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SDKMgr.getInstance().onCreate(Robolectric.setupActivity(Activity.class));
	}

	@Test
	public void startAllAlertSetsOneAlarmPerTypeAndCancelAllAlertClearsThem() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		SDKBridge.startAllAlert("[{\"type\":1,\"time\":60,\"msg\":\"t_a\",\"interval\":1},"
				+ "{\"type\":2,\"time\":120,\"msg\":\"t_b\",\"interval\":0},"
				+ "{\"type\":1,\"time\":90,\"msg\":\"t_c\",\"interval\":2}]");
		// Three entries but only two types give two scheduled alarms.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The next scheduled alarm repeats every seven days.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.getNextScheduledAlarm().interval);

		SDKBridge.cancelAllAlert("[{\"type\":1},{\"type\":2}]");
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void alertShowsOnlyOutsideTheQuietHours() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Intent alert = new Intent(app, AlertService.class).putExtra("push_type", 3).putExtra("push_msg", "Title_Text");
		AlertService service = Robolectric.buildService(AlertService.class, alert).create().get();

		// The window runs from the current hour to the next one, so it covers now and nothing is
		// shown.
		com.fenlaria.quicksdk.SDKBridge.setAlterTime(hour, (hour + 1) % 24, 1);
		service.onHandleIntent(alert);
		assertEquals(0, notifications.size());

		// The window now starts at the next hour; % 24 makes hour 23 give 0 and 1. The current
		// time is outside it, so the alert shows.
		com.fenlaria.quicksdk.SDKBridge.setAlterTime((hour + 1) % 24, (hour + 2) % 24, 1);
		service.onHandleIntent(alert);
		assertEquals(1, notifications.size());
		// With push_msg "Title_Text", the notification's title is "Title".
		assertEquals("Title", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
	}
}
