/*
 * Stand-in for the Dangle (Downjoy) SDK, which no registry serves. Sign-in signs in a local account
 * (one id kept in the app's preferences, a new token each time); payment answers unpaid (2001)
 * unless a test calls setPaid(true); the exit dialog asks the player (2000 quit, 2002 continue).
 * Every call that reaches the SDK is logged under the tag "Downjoy". Answers come on the main thread.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class Downjoy {
	private static final String TAG = "Downjoy";
	private static Downjoy instance;
	private static boolean paid;

	private LogoutListener logoutListener;
	private LoginInfo loginInfo;

	public static synchronized Downjoy getInstance() {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	/** Only a test's own call sets paid: the next payments then answer 2000. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setInitLocation(int location) {
		Log.i(TAG, "setInitLocation " + location);
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		Log.i(TAG, "showDownjoyIconAfterLogined " + show);
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	public void openLoginDialog(Activity activity, final CallbackListener<LoginInfo> listener) {
		SharedPreferences sp = activity.getSharedPreferences("downjoy_local_account", Context.MODE_PRIVATE);
		String umid = sp.getString("umid", null);
		if (umid == null) {
			umid = String.valueOf(100000000 + new Random().nextInt(900000000));
			sp.edit().putString("umid", umid).apply();
		}
		loginInfo = new LoginInfo(umid, "dl" + umid, UUID.randomUUID().toString());
		Log.i(TAG, "login " + umid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callback(2000, loginInfo);
			}
		});
	}

	public void openPaymentDialog(Activity activity, float money, String count, String subject, String desc,
			String orderId, String ext, String serverId, String serverName, String roleId, String roleName,
			String cpSign, final CallbackListener<String> listener) {
		Log.i(TAG, "pay " + orderId + " money=" + money + " subject=" + subject + " ext=" + ext + " cpSign=" + cpSign
				+ " role=" + roleId + "@" + serverId);
		final boolean isPaid = paid;
		final String order = orderId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callback(isPaid ? 2000 : 2001, order);
			}
		});
	}

	public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
		Log.i(TAG, "exit dialog");
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(2000, "quit");
					}
				}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(2002, "continue");
					}
				}).show();
	}

	public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName,
			long createTime, long levelTime, String roleLevel, int type, final ResultListener listener) {
		final String report = "role type=" + type + " " + roleId + "/" + roleName + "@" + serverId + "/" + serverName
				+ " level=" + roleLevel + " created=" + createTime + " levelTime=" + levelTime;
		Log.i(TAG, report);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(report);
			}
		});
	}

	public void resume(Activity activity) {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
