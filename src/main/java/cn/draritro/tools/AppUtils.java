/*
 * Reads two facts about the running app: its launcher label, with any failure turned into an empty
 * string, and the name of the current process. From Android 9 (API 28) the process name comes
 * straight from the platform. Older versions search the running-process list for this process id
 * and return null when it is missing.
 */
package cn.draritro.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * The label the launcher shows, "" if it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return info.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of the process this code runs in; the main process carries the package name.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService and getRunningAppProcesses can each give null, and both cases lead to
        // the null result below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
