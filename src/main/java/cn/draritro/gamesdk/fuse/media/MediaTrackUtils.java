/*
 * Reads the media settings from manifest meta-data and keeps the activation flag in a private
 * SharedPreferences file. Both report addresses are built on HostFuse.FUSE_HOST.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.http.HostFuse;

/**
 * 媒体归因上报的设置: the media plugin id (manifest meta-data 3KWAN_MediaPluginId; missing means media
 * tracking is off), the report addresses on the SDK server, and whether this install has been activated.
 */
public class MediaTrackUtils {

    public static final String MEDIA_PLUGIN_ID = "3KWAN_MediaPluginId";

    private static final String PREFS = "fuse_media_track";
    private static final String KEY_ACTIVATED = "activated";

    /**
     * The media plugin id; -1 when it is missing or not a number (media tracking off).
     */
    public static int getPluginId(Context context) {
        // Example: a value of "12" gives 12, while "" or "abc" gives -1.
        String value = MetaDataUtil.getString(context, MEDIA_PLUGIN_ID);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** where the events go (VolleyHttp.postReport) */
    public static String getReportUrl() {
        return HostFuse.FUSE_HOST + "/fuse/media/report";
    }

    /** where the events that need an answer go (VolleyHttp.postSignedJson) */
    public static String getSignedReportUrl() {
        return HostFuse.FUSE_HOST + "/fuse/media/report_signed";
    }

    public static boolean isActivated(Context context) {
        // This stays false until setActivated has run on this install; clearing the app's data
        // resets it.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACTIVATED, false);
    }

    public static void setActivated(Context context) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // isActivated call right after already sees true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACTIVATED, true).apply();
    }
}
