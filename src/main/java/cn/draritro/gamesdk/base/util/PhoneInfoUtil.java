/*
 * Reads the game's version name and its debuggable flag from the package manager and the
 * application info.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed game package.
 */
public class PhoneInfoUtil {

	/**
	 * The game's versionName; "" when the package cannot be read.
	 */
	public static String getGameVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be absent from the manifest, so null is mapped to "", the same as a
			// failed lookup.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True for a test (debuggable) build of the game: the SDK then logs and toasts its debug output.
	 */
	public static boolean getOWNDebug(Context context) {
		// Tests the FLAG_DEBUGGABLE bit of the application flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
