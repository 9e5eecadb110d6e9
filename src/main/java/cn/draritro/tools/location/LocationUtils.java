/*
 * Reads cached positions only. It compares the last known location of every enabled provider and
 * formats the newest one, by fix time, as latitude and longitude. A missing permission, no
 * provider with a position, or any failure gives "".
 */
package cn.draritro.tools.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.draritro.tools.FileUtils;

/**
 * 地理位置
 */
public class LocationUtils {

    /**
     * The newest last known position of any provider as "latitude,longitude"; "" without a
     * location permission or a known position. It never starts a location request.
     */
    @SuppressLint("MissingPermission")
    public static String getLocations(Context context) {
        // Either the fine or the coarse permission is enough; only when both are missing does it
        // return without asking the system.
        if (!FileUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !FileUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only enabled providers. For example, if gps holds a fix
            // from ten minutes ago and network one from a minute ago, network wins by getTime even
            // if it is less precise.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }
}
