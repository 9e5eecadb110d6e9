/*
 * Stand-in for the Jinli (Gionee) game SDK's billing, which no registry serves. A payment takes the
 * order the game's server made, tells onCreateOrderSuccess, then answers unpaid (onPayFail) unless
 * a test calls setPaid(true). Calls are logged under the tag "GamePlatform"; answers come on the
 * main thread.
 */
package com.gionee.gamesdk.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GamePayManager {
	private static GamePayManager instance;
	private static boolean paid;

	public static synchronized GamePayManager getInstance() {
		if (instance == null) {
			instance = new GamePayManager();
		}
		return instance;
	}

	/** Only a test's own call sets paid: the next payments then answer onPaySuccess. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void pay(Activity activity, final String orderData, final GamePayCallBack callBack) {
		Log.i("GamePlatform", "pay " + orderData);
		final boolean isPaid = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onCreateOrderSuccess(orderData);
				if (isPaid) {
					callBack.onPaySuccess();
				} else {
					callBack.onPayFail(new Exception("unpaid"));
				}
			}
		});
	}
}
