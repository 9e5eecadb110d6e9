/*
 * Starts the Bugly crash reporter once per process and tags its reports with channel, game and
 * user data given by the caller.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;

import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly 崩溃上报: started with the manifest's BUGLY_APPID; crash reports carry the channel, the game ids
 * and the signed-in user.
 */
public class BuglyUserHelper {

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before initCrashReport runs, so a second init returns even if the first
        // call threw.
        initialized = true;
        // The reporter's debug mode follows Logger.DEBUG.
        CrashReport.initCrashReport(context.getApplicationContext() != null ? context.getApplicationContext() : context, MetaDataUtil.getBuglyAppId(context), Logger.DEBUG);
    }

    public static void setUserInfo(Context context, String channelName, String channelVersion, String gameId, String chanleId) {
        CrashReport.setAppChannel(context, channelName);
        // String.valueOf turns a null version into the text "null" rather than a null value.
        CrashReport.putUserData(context, "channel_version", String.valueOf(channelVersion));
        CrashReport.putUserData(context, "game_id", gameId);
        CrashReport.putUserData(context, "chanle_id", chanleId);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }
}
