/*
 * Stand-in for the Jinli (Gionee) game SDK, which no registry serves. Sign-in signs in a local
 * account (one user id kept in the app's preferences, a new token each time) once init (from the
 * Application) has run, and answers onError before that; the quit dialog asks
 * the player. Calls are logged under the tag "GamePlatform"; answers come on the main thread.
 */
package com.gionee.gamesdk.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gionee.gameservice.ui.QuitGameCallback;
import com.gionee.gsp.GnEFloatingBoxPositionModel;

import java.util.UUID;

public class GamePlatform {
	private static final String TAG = "GamePlatform";
	private static String appKey;

	public interface LoginListener {
		void onSuccess(AccountInfo info);

		void onError(Object info);

		void onCancel();
	}

	public static void init(Application application, String key) {
		appKey = key;
		Log.i(TAG, "init " + key);
	}

	public static void requestFloatWindowsPermission(Activity activity) {
		Log.i(TAG, "requestFloatWindowsPermission");
	}

	public static void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel position) {
		Log.i(TAG, "setFloatingBoxOriginPosition " + position);
	}

	public static void loginAccount(Activity activity, boolean autoLogin, final LoginListener listener) {
		if (appKey == null) {
			Log.i(TAG, "login before init");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError("GamePlatform.init has not run");
				}
			});
			return;
		}
		SharedPreferences sp = activity.getSharedPreferences("gionee_local_account", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sp.edit().putString("user_id", userId).apply();
		}
		final AccountInfo info = new AccountInfo();
		info.mUserId = userId;
		info.mPlayerId = "p" + userId;
		info.mNickName = "jl" + userId.substring(0, 6);
		info.mToken = UUID.randomUUID().toString();
		Log.i(TAG, "login " + userId + " auto=" + autoLogin);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(info);
			}
		});
	}

	public static void quitGame(Activity activity, final QuitGameCallback callback) {
		Log.i(TAG, "quit dialog");
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onQuit();
					}
				}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).show();
	}
}
