/*
 * Shows LENGTH_SHORT toasts; a null context shows nothing, and the debug variant also needs the
 * static DEBUG switch to be on.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the player; debug toasts show only when DEBUG is on (the game's debug init).
 */
public class ToastUtil {

	public static boolean DEBUG = false;

	public static void toastInfo(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toastDebugInfo(Context context, String msg) {
		if (DEBUG) {
			toastInfo(context, msg);
		}
	}
}
