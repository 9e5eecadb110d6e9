/*
 * Builds a "widthxheight" string of the display's real pixel size, for example "1080x2400".
 * getRealMetrics, unlike getMetrics, counts the area that system bars cover.
 */
package cn.draritro.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtils {

    /**
     * The whole screen, system bars included, as "widthxheight" in pixels.
     */
    public static String getResolutionByFullScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
