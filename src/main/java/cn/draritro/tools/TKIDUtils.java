/*
 * Keeps a server-issued tkid in private preferences under one key and reads it back as "" until
 * one has been saved. Saving ignores empty values, so this class only ever replaces a kept tkid
 * and never clears it. setPrint turns on debug logging of reads and saves. Its flag and tag are
 * static, so they apply to every call.
 */
package cn.draritro.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The tkid the SDK server hands out at init; kept on the device so later sessions report it.
 */
public class TKIDUtils {

    private static boolean debug;

    private static String tag;

    private static final String SP_NAME = "kkk_tools_tkid";

    /**
     * The kept tkid, "" when the server has not given one yet.
     */
    public static String getTKIDInfo(Context context) {
        String tkid = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("tkid", "");
        logDebug("getTKIDInfo tkid = " + tkid);
        return tkid;
    }

    /**
     * Empty values are not kept.
     */
    public static void saveTKIDInfo(Context context, String tkid) {
        if (!TextUtils.isEmpty(tkid)) {
            // apply writes in the background but updates the in-memory preferences at once, so a
            // getTKIDInfo right after sees the new value.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("tkid", tkid).apply();
            logDebug("saveTKIDInfo tkid = " + tkid);
        }
    }

    public static void setPrint(boolean _debug, String _tag) {
        debug = _debug;
        tag = _tag;
    }

    private static void logDebug(String msg) {
        if (debug) {
            // Falls back to "kkk_tools" when setPrint gave no tag or was never called.
            Log.d(tag != null ? tag : "kkk_tools", msg);
        }
    }
}
