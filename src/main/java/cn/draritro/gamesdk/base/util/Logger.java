/*
 * Wraps android.util.Log under the tag commonsdk. The static DEBUG switch gates debug lines but
 * not errors. The LogMode overloads also forward each line to RunLogManager with the caller's
 * simple class name.
 */
package cn.draritro.gamesdk.base.util;

import android.util.Log;

import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.base.util.log.RunLogManager;

/**
 * The SDK's log. Debug lines print only when DEBUG is on; errors always print. A line given a
 * LogMode also goes to the run log (RunLogManager.putLogSdk), named by the calling class.
 */
public class Logger {

	private static final String TAG = "commonsdk";

	public static boolean DEBUG = false;

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(LogMode logMode, String msg) {
		d(logMode, msg, null);
	}

	public static void d(LogMode logMode, String msg, String requestLabel) {
		d(msg);
		// The run log gets the line even when DEBUG is off, because only the logcat print above
		// checks it.
		RunLogManager.putLogSdk(callerName(), logMode, msg, requestLabel);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(LogMode logMode, String msg) {
		e(msg);
		RunLogManager.putLogSdk(callerName(), logMode, msg, null);
	}

	/**
	 * The request and response texts of the SDK's HTTP calls.
	 */
	public static void logHandler(String msg) {
		// Goes through the DEBUG check, so HTTP texts print only in debug.
		d(TAG, msg);
	}

	private static String callerName() {
		// Walks the stack past Logger's own frames; the first other class is the caller, e.g.
		// cn.draritro.gamesdk.fuse.FuseCallbackHandler becomes FuseCallbackHandler. Nested classes
		// keep their $ suffix.
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!element.getClassName().equals(Logger.class.getName())) {
				String name = element.getClassName();
				return name.substring(name.lastIndexOf('.') + 1);
			}
		}
		// Reached only when every frame belongs to Logger.
		return "";
	}
}
