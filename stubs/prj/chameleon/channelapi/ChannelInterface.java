/*
 * Stand-in for the Junhai (chameleon) channel SDK, which no registry serves. init answers 0; sign-in
 * signs in a local account (one uid kept in the app's preferences, a new session id each time) and
 * answers 0 with {uid, session_id}; onLoginRsp accepts the server's verdict when its code is 0 and its
 * uid and token are the signed-in uid and session id; buy answers unpaid (1) unless a test calls setPaid(true), paid is 0; the
 * SDK has no exit UI of its own, so exit answers 26. The ids come from the app's meta-data
 * JH_GAME_ID, JH_GAME_CHANNEL_ID and JH_CHANNEL_ID. Every call is logged under the tag
 * "ChannelInterface"; answers come on the main thread.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ijunhai.sdk.common.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public class ChannelInterface {
	private static final String TAG = "ChannelInterface";
	private static boolean paid;
	private static String gameChannelId = "";
	private static String channelId = "";
	private static String uid;
	private static String sessionId;
	private static boolean verified;
	private static AccountActionListener accountActionListener;

	/** Only a test's own call sets paid: the next payments then answer 0. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Activity activity, boolean landscape, final IDispatcherCb cb) {
		Bundle meta = null;
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (meta != null) {
			SdkInfo.getInstance().setGameId(metaString(meta, "JH_GAME_ID"));
			gameChannelId = metaString(meta, "JH_GAME_CHANNEL_ID");
			channelId = metaString(meta, "JH_CHANNEL_ID");
		}
		Log.i(TAG, "init game=" + SdkInfo.getInstance().getGameId());
		answer(cb, 0, new JSONObject());
	}

	public static String getGameChannelId() {
		return gameChannelId;
	}

	public static String getChannelID() {
		return channelId;
	}

	public static void login(Activity activity, IDispatcherCb cb, AccountActionListener listener) {
		accountActionListener = listener;
		SharedPreferences sp = activity.getSharedPreferences("junhai_local_account", Context.MODE_PRIVATE);
		uid = sp.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			sp.edit().putString("uid", uid).apply();
		}
		verified = false;
		JSONObject data = new JSONObject();
		try {
			data.put("uid", uid);
			sessionId = UUID.randomUUID().toString();
			data.put("session_id", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "login " + uid);
		answer(cb, 0, data);
	}

	/** Takes the login verdict the game's server gave; false when it is not for the signed-in session. */
	public static boolean onLoginRsp(String rsp) {
		try {
			JSONObject json = new JSONObject(rsp);
			JSONObject loginInfo = json.getJSONObject("loginInfo");
			verified = json.getInt("code") == 0 && uid != null && uid.equals(loginInfo.getString("uid"))
					&& sessionId.equals(loginInfo.getString("token"));
		} catch (JSONException e) {
			verified = false;
		}
		Log.i(TAG, "onLoginRsp " + verified + " " + rsp);
		return verified;
	}

	public static void logout(Activity activity, IDispatcherCb cb) {
		Log.i(TAG, "logout " + uid);
		uid = null;
		verified = false;
		answer(cb, 0, new JSONObject());
	}

	public static void buy(Activity activity, PayParam param, IDispatcherCb cb) {
		Log.i(TAG, "buy " + param);
		JSONObject data = new JSONObject();
		try {
			data.put("orderId", param.getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(cb, paid ? 0 : 1, data);
	}

	public static void exit(Activity activity, IDispatcherCb cb) {
		Log.i(TAG, "exit");
		answer(cb, 26, new JSONObject());
	}

	public static void uploadUserData(Activity activity, UserUploadParam param) {
		Log.i(TAG, "uploadUserData " + param);
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged " + hasFocus);
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult " + requestCode);
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
	}

	private static String metaString(Bundle meta, String key) {
		Object value = meta.get(key);
		return value == null ? "" : String.valueOf(value).trim();
	}

	private static void answer(final IDispatcherCb cb, final int code, final JSONObject data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onFinished(code, data);
			}
		});
	}
}
