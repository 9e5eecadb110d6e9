/*
 * Chooses where the app keeps its own folders: external app-specific storage when it is mounted,
 * otherwise the internal files folder. It also reports the free space there. A separate check
 * tells whether a downloaded file is present and non-empty. None of this needs a storage
 * permission.
 */
package cn.draritro.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储卡
 */
public class SDCardUtils {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's own folder of that name: on the external storage when mounted, else in internal
     * storage. Neither needs a permission.
     */
    public static String getPrivatePath(Context context, String dirName) {
        File dir = null;
        if (isMounted()) {
            dir = context.getExternalFilesDir(dirName);
        }
        // getExternalFilesDir can return null even while storage is mounted, and that case also
        // falls back to internal storage.
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Bytes free for this app where getPrivatePath puts that folder.
     */
    public static long getFreeSpace(Context context, String dirName) {
        File dir = new File(getPrivatePath(context, dirName));
        // The internal fallback path is not created by getPrivatePath, and getUsableSpace gives 0
        // for a path that does not exist, so the folder is made first.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getUsableSpace();
    }

    /**
     * A finished download: downloads are written beside the file and renamed to it only when
     * complete, so an existing non-empty file is a whole one.
     */
    public static boolean isApkFileExists(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
