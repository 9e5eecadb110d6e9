/*
 * Reads app and device values for the SDK layer: version code and name from PackageManager, typed
 * values from manifest meta-data, the IMEI and Wi-Fi MAC, and a settable download path. getString
 * sends a few reserved keys to these readers or to SDKManager and otherwise reads meta-data,
 * falling back to "0" rather than null. The thread helpers hand a Runnable to the UI thread or,
 * only for a Cocos2dxActivity, to the GL thread.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenlaria.quicksdk.SDKManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

//底层工具类
public class Utils {

	/**
	 * Built from external storage when the class loads; setDownloadPath replaces it for every
	 * later caller.
	 */
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/." + "wmDownLoad";
	
	public static int getAPKVersion(Context context) {
		int version = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);  
	        version = packageInfo.versionCode;  
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return version;
	}

	public static String getAPKVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);  
	        version = packageInfo.versionName;  
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return version;
	}
	
	public static boolean getBoolean(Context context, String key) {
		boolean res = false;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// Bundle getters return the default when the key is absent or holds another type, so
			// false here can mean either.
			res = applicationInfo.metaData.getBoolean(key, false);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public static String getDownloadPath() {
		return DOWNLOAD_PATH;
	}
	
	public static float getFloat(Context context, String key) {
		float res = 0;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			res = applicationInfo.metaData.getFloat(key, 0f);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public static String getIMEI(Context context)
	{
		String imei = "0";
		// Stays "0" unless bIsAllowGetIMEI has been set true; a null or empty device id also
		// becomes "0".
		if ((context != null) && bIsAllowGetIMEI) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if ( tm != null ) {
				imei = tm.getDeviceId();
			}
		}
		
		if (imei == null || imei.equals("")) {
			imei = "0";
		}
		
		return imei;
	}
	
	public static int getInt(Context context, String key) {
		int res = 0;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			res = applicationInfo.metaData.getInt(key, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public static String getMAC(Context context) {
		String macStr = getMacOld(context);
		// Newer Android versions report this fixed value from WifiInfo, so the wlan0 interface is
		// read instead. The "0" that getMacOld returns when nothing is available skips this
		// fallback.
		if (macStr.equals("02:00:00:00:00:00")) {
			macStr = getMacAddr();
		}

		return macStr;
	}

	public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is used. Without it, or on any exception, the fixed 02:00:00:00:00:00
                // is returned, and "" if wlan0 has no hardware address.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue ;
                byte[] macBytes = nif.getHardwareAddress();
                  if (macBytes == null) {
                    return "";
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0x1B give "0A:1B:", and the trailing colon is then removed.
                    res.append(String.format("%02X:",b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }
	
	public static String getMacOld(Context context)
	{
		String macAddress = "0";
		if (context != null) {
			WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null) {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (wifiInfo != null) {
					macAddress = wifiInfo.getMacAddress();
				}
			}
		}
		
		if (macAddress == null || macAddress.equals("")) {
			macAddress = "0";
		}
		
		return macAddress;
	}
	
	/**
	 * Returns 0 when no resource of that name and type exists in the app's package.
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	public static String getString(Context context, String key) {
		String res = "0";

		// Reserved keys are matched ignoring case and answered before the meta-data lookup.
		if (key.compareToIgnoreCase("mac") == 0) {
			return getMAC(context);
		} else if (key.compareToIgnoreCase("imei") == 0) {
			return getIMEI(context);
		} else if (key.compareToIgnoreCase("bundleVersion") == 0) {
			return String.valueOf(getAPKVersion(context));
		} else if (key.compareToIgnoreCase("bundleVersionName") == 0) {
			return getAPKVersionName(context);
		} else if (key.compareToIgnoreCase("KKKPlatformId") == 0) {
			return SDKManager.getKKKPlatformId();
		} else if (key.compareToIgnoreCase("KKKPlatformChildId") == 0) {
			return SDKManager.getKKKPlatformChildId();
		} else if (key.compareToIgnoreCase("canCopyClipboard") == 0) {
			return canCopyClipboard;
		}
		
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			res = applicationInfo.metaData.getString(key);
			// getString yields null for non-String values, so Integer and Boolean entries are
			// converted here; 42 gives "42", while other types such as Float end as "0".
			if (TextUtils.isEmpty(res) && applicationInfo.metaData.containsKey(key)) {
				Object value = applicationInfo.metaData.get(key);
				if (value != null) {
					if (value instanceof Integer) {
						res = (Integer)value +"";
					}else if (value instanceof Boolean) {
						res = (Boolean)value? "true":"false";
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(res)) {
			res = "0";
		}
		
		return res;
	}

	public static void runOnGlThread(Activity activity, Runnable r) {
		// For any other Activity the Runnable is dropped without running.
		if (activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity)activity).runOnGLThread(r);
		}
	}
	
	public static void runOnUiThread(Activity activity, Runnable r) {
		activity.runOnUiThread(r);
	}
	
	public static void setDownloadPath(String path) {
		DOWNLOAD_PATH = path;
	}
	
	/**
	 * Returned as it is for the key canCopyClipboard.
	 */
	private static String canCopyClipboard = "1";
	
	/**
	 * Gates getIMEI; while it is false every call returns "0".
	 */
	public static boolean bIsAllowGetIMEI = false;  
}
