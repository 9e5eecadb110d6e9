/*
 * Limits a named dialog to once per calendar day. For each name it keeps, in private preferences,
 * the last day the dialog was shown as a yyyyMMdd string.
 */
package cn.draritro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 弹框展示频率
 */
public class SPUtils {

    /**
     * Whether the dialog of that name has not been shown today; if so it counts as shown now, so
     * it shows at most once a day.
     */
    public static boolean getDialogShowTimeByName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences("kkk_tools_dialog_show_time", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // The day is taken in the device's default time zone, and only equality is tested: any
        // other stored day, later or earlier, lets the dialog show again.
        if (today.equals(sp.getString(name, null))) {
            return false;
        }
        sp.edit().putString(name, today).apply();
        return true;
    }
}
