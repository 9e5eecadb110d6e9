/*
 * Makes a random UUID the first time one is asked for and stores it in private preferences. Every
 * later call returns that same value, for as long as the app's data is kept.
 */
package cn.draritro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * 设备唯一标识: made once on this device and kept.
 */
public class UUIDUtils {

    private static boolean debug;

    private static String tag;

    /**
     * synchronized so that two threads asking at the same moment cannot each make and store a
     * different UUID. apply updates the in-memory preferences at once, so the next caller finds
     * the value.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("kkk_tools_uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("device_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("device_uuid", uuid).apply();
            logDebug("new device uuid = " + uuid);
        }
        return uuid;
    }

    public static void setPrint(boolean _debug, String _tag) {
        debug = _debug;
        tag = _tag;
    }

    private static void logDebug(String msg) {
        if (debug) {
            Log.d(tag != null ? tag : "kkk_tools", msg);
        }
    }
}
