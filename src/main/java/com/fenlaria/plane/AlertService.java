/*
 * Schedules local reminders with AlarmManager and shows them as notifications when they fire.
 * startAllAlert parses a JSON array and hands each entry to startAlert, which first cancels any
 * alarm of the same type and then registers a one-shot, daily or weekly alarm. That alarm's
 * PendingIntent restarts this IntentService with the type and message as extras. onHandleIntent
 * checks a quiet-hours window kept in the default SharedPreferences and calls showAlert to post a
 * notification that opens Airfight, while cancelAllAlert cancels alarms by type.
 */
package com.fenlaria.plane;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenlaria.airfight.Airfight;
import com.timeofwar.kkkwan.zzqx.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends IntentService {
	/**
	 * Extra keys shared by startAlert, which writes them, and onHandleIntent, which reads them.
	 */
	private final static String KEY_TYPE = "push_type";
	private final static String KEY_MSG = "push_msg";

	public AlertService() {
		super(AlertService.class.getName());
	}
	/** 
	 * 关闭定时器
	 * 
	 * @param type 定时器类型(自编号)
	 */
	private static void cancelAlert(Context context, int type) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		// cancelAll clears every notification of the app, not only the one for this type.
		notificationManager.cancelAll();
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Matches the alarm set in startAlert by component and request code type; PendingIntent
		// matching ignores extras, so this Intent need not carry them.
		Intent intent = new Intent(context, AlertService.class);
		PendingIntent pi = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}
	/** 
	 * 启动全部定时器
	 * <br><br>
	 * <b>array格式:</b><br>
	 * { <br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{<br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	"type": 类型,<br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	"time": 多久之后触发<br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	"msg": "标题_内容"<br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	"interval": 0:只执行一次; 1:每天执行一次; 2:每周执行1次	<br>
		* &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;},<br>
		* }<br>
	 * 
	 * @param array json数组,子项包括触发类型(自编号), 触发时间(单位:秒), 标题_内容, 时间间隔
	 */
	public static void startAllAlert(Context context, String array){
		try {
			JSONArray arr = new JSONArray(array);
			int count = arr.length();
			JSONObject alert = null;
			for (int i = 0; i < count; i++) {
				alert = arr.getJSONObject(i);
				// A missing or non-numeric field throws JSONException, which ends the loop, so
				// entries after a bad one are not scheduled.
				startAlert(context, alert.getInt("type"), alert.getInt("time"), alert.getString("msg"), alert.getInt("interval"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 
	 * 关闭全部的定时器
	 * @param arrayType 包含类型的json数组: [{"type": 1}, {"type": 2}, ... ]
	 */
	public static void cancelAllAlert(Context context, String arrayType){
		try {
			JSONArray arr = new JSONArray(arrayType);
			int count = arr.length();
			JSONObject alert = null;
			for (int i = 0; i < count; i++) {
				alert = arr.getJSONObject(i);
				cancelAlert(context, alert.getInt("type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 
	 * 启动定时器, 在指定时间后提示
	 * 
	 * @param time 多久之后触发(秒)
	 * @param msg 输出(弹出)信息
	 * @param interval 0:只执行一次; 1:每天执行一次; 2:每周执行1次
	 */
	private static void startAlert(Context context, final int type, final int time, String msg, final int interval){
		// Each type owns one alarm slot, so rescheduling a type replaces its previous alarm; with
		// time 0 or less the call only cancels.
		cancelAlert(context, type);
		System.out.println("type:" + type + "time," + time + "msg:" + msg + "interval:" + interval);
		if(time <= 0){
			return;
		}
		Intent intent = new Intent(context, AlertService.class);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_MSG, msg);
		// FLAG_CANCEL_CURRENT makes the new PendingIntent carry the new message instead of reusing
		// the old extras.
		PendingIntent pi = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// time*1000L is computed as a long. Example: time 3600 fires 3,600,000 ms from now.
		long nextTime = System.currentTimeMillis() + time*1000L;
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Interval 1 repeats every 86,400,000 ms, 2 every 604,800,000 ms, and any other value
		// fires once. RTC uses wall-clock time and does not wake the device, so an alarm due while
		// it sleeps fires on the next wake.
		switch(interval){
		case 1:
			am.setRepeating(AlarmManager.RTC, nextTime, AlarmManager.INTERVAL_DAY, pi);
			break;
		case 2:
			am.setRepeating(AlarmManager.RTC, nextTime, AlarmManager.INTERVAL_DAY*7, pi);
			break;
		default:
			am.set(AlarmManager.RTC, nextTime, pi);
			break;
		}
		
	}
	/**
	 * msg must be "title_body": for "Hi_Come back" the title is "Hi" and the text "Come back", and
	 * without an underscore temp[1] throws. Nothing is posted below API 16, and the fixed id 1
	 * makes each new alert replace the last.
	 */
	private void showAlert(Context context, int type, String msg) {
		String[] temp = msg.split("_");
		msg = temp[0];
		long when = System.currentTimeMillis();
		
		Intent notificationIntent = new Intent(context, Airfight.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){// 4.1
			Notification notification = new Notification.Builder(context)
	        .setAutoCancel(true)
	        .setContentTitle(temp[0])    
	        .setContentText(temp[1])     
	        .setContentIntent(contentIntent)
	        .setSmallIcon(R.drawable.kkk_fuse_close_img)
	        .setWhen(when)
	        .build();
			notificationManager.notify(1, notification);
		}
	}

	private void showLegacyAlert(Context context, int type, String msg) {

		String[] temp = msg.split("_");
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.kkk_fuse_close_img;
		msg = temp[0];
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, msg, when);

		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后通知消息自动消失
		Calendar cn=Calendar.getInstance();
		int hour=cn.get(Calendar.HOUR_OF_DAY);
		if(hour>8||cn.get(Calendar.AM_PM) != 0)
			notification.defaults = Notification.DEFAULT_SOUND;

		msg = temp[0];
		String title = temp[1];

		Intent notificationIntent = new Intent(context, Airfight.class);
		// 构建 PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		notificationManager.notify(type, notification);
	}
	/** 
	 * 显示内容
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null)
			return;
		Calendar cn=Calendar.getInstance();
		int hour = cn.get(Calendar.HOUR_OF_DAY);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Quiet hours run from startTime up to endTime (hours 0 to 23, defaults 22 and 8);
		// mdrState 0 turns them off.
		int startTime = prefs.getInt("startTime", 22);
		int endTime = prefs.getInt("endTime", 8);
		int mdrState = prefs.getInt("mdrState", 0);
		if(mdrState == 0){
			showAlert(this, intent.getIntExtra(KEY_TYPE, 0), intent.getStringExtra(KEY_MSG));
		}else {
			// Same-day window: with 13 and 15, alerts show except at hours 13 and 14; equal values
			// such as 10 and 10 never suppress anything.
			if (startTime <= endTime) {
				if (hour < startTime || hour >= endTime) {
					showAlert(this, intent.getIntExtra(KEY_TYPE, 0), intent.getStringExtra(KEY_MSG));
				}
			} else {
				// Window over midnight: with 22 and 8, alerts show only from hour 8 through 21.
				if (hour < startTime && hour >= endTime) {
					showAlert(this, intent.getIntExtra(KEY_TYPE, 0), intent.getStringExtra(KEY_MSG));
				}
			}
		}
	}

}
