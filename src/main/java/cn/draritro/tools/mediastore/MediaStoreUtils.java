/*
 * Decides which storage route the tools package uses; DeviceIdImageUtils asks it before both
 * writing and reading its images.
 */
package cn.draritro.tools.mediastore;

import android.os.Build;
import android.os.Environment;

/**
 * 分区存储
 */
public class MediaStoreUtils {

    /**
     * Whether shared storage is reached through plain file paths: always below Android 10, from
     * 10 on only while the app runs with legacy external storage. Otherwise only MediaStore works.
     */
    public static boolean externalStorageLegacyEnable() {
        // SDK 29 is Android 10. isExternalStorageLegacy exists only from that level, so this check
        // has to come first.
        if (Build.VERSION.SDK_INT < 29) {
            return true;
        }
        return Environment.isExternalStorageLegacy();
    }
}
