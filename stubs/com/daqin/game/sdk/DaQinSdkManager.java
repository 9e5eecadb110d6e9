/*
 * Stand-in for the DaQin game SDK, which no registry serves. init answers 101; sign-in signs in a
 * local account (one uid kept in the app's preferences, a new token each time that names it, as
 * "uid.nonce") and answers 210 with {uid, token}, or 211 (sign-in failed) while a test's own call
 * has set signInFails; payment answers unpaid (224) unless a test calls
 * setPaid(true), paid is 223; the exit dialog asks the player (241 quit, 242 continue); the logout
 * listener is kept for the SDK's own logout (215).
 * Calls without a listener throw DaQinSDKCallbackListenerNullException. Every call is logged under
 * the tag "DaQinSdk"; answers come on the main thread.
 */
package com.daqin.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daqin.game.sdk.data.bean.DaQinGameRoleInfo;
import com.daqin.game.sdk.platform.DaQinPayData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DaQinSdkManager {
	private static final String TAG = "DaQinSdk";
	private static DaQinSdkManager instance;
	private static boolean paid;
	private static boolean signInFails;

	private DaQinSDKCallBackListener logoutListener;
	private String uid;

	public static synchronized DaQinSdkManager defaultSDK() {
		if (instance == null) {
			instance = new DaQinSdkManager();
		}
		return instance;
	}

	/** Only a test's own call sets paid: the next payments then answer 223. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setSignInFails(boolean fails) {
		signInFails = fails;
	}

	public void initSDK(Activity activity, DaQinSdkSetting setting, DaQinSDKCallBackListener listener)
			throws DaQinSDKCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "init appid=" + setting.getAppid());
		answer(listener, 101, "");
	}

	public void setOnLogoutListener(DaQinSDKCallBackListener listener) throws DaQinSDKCallbackListenerNullException {
		check(listener);
		logoutListener = listener;
	}

	public void login(Activity activity, DaQinSDKCallBackListener listener) throws DaQinSDKCallbackListenerNullException {
		check(listener);
		if (signInFails) {
			answer(listener, 211, "");
			return;
		}
		SharedPreferences sp = activity.getSharedPreferences("daqin_local_account", Context.MODE_PRIVATE);
		uid = sp.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			sp.edit().putString("uid", uid).apply();
		}
		JSONObject data = new JSONObject();
		try {
			data.put("uid", uid);
			data.put("token", uid + "." + UUID.randomUUID().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "login " + uid);
		answer(listener, 210, data.toString());
	}

	public void showFloatingButton(Activity activity) {
		Log.i(TAG, "showFloatingButton");
	}

	public void pay(Activity activity, DaQinPayData payData, DaQinSDKCallBackListener listener)
			throws DaQinSDKCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "pay " + payData);
		answer(listener, paid ? 223 : 224, "");
	}

	public void exitGame(Activity activity, int type, String msg, final DaQinSDKCallBackListener listener) {
		Log.i(TAG, "exit dialog");
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callBack(241, "");
					}
				}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callBack(242, "");
					}
				}).show();
	}

	public void reportGameRole(Activity activity, DaQinGameRoleInfo info, DaQinSDKCallBackListener listener)
			throws DaQinSDKCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "reportGameRole " + info);
		answer(listener, 0, "");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	private static void check(DaQinSDKCallBackListener listener) throws DaQinSDKCallbackListenerNullException {
		if (listener == null) {
			throw new DaQinSDKCallbackListenerNullException();
		}
	}

	private static void answer(final DaQinSDKCallBackListener listener, final int code, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callBack(code, data);
			}
		});
	}
}
