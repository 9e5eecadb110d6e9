/*
 * Sends debug messages to logcat under the fixed tag "kkk_tools".
 */
package cn.draritro.tools;

import android.util.Log;

public class LogUtils {

    public static void d(String msg) {
        Log.d("kkk_tools", msg);
    }
}
