/*
 * Static helpers that read device and package data from a Context. getPackageData matches its key
 * without regard to case: "mac", "imei" and "apk_version" go to their own readers, and any other
 * key is looked up in the app's manifest meta-data. Failed or empty lookups give "" for meta-data
 * and IMEI and 0 for the version code. A MAC lookup gives "0", "" or the fixed address
 * 02:00:00:00:00:00, depending on where it fails.
 */
package com.fenlaria.quicksdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {
	
	/**
	 * Converts meta-data values to text: strings as they are, integers in decimal (42 gives "42")
	 * and booleans as "true" or "false". Other types, a missing key or a failed lookup leave "".
	 */
	public static String getPackageData(Context context, String key) {
		String value = "";		
		if (key.compareToIgnoreCase("mac")==0) {
			value =  getMAC(context);
		}else if (key.compareToIgnoreCase("imei")==0) {
			value =  getIMEI(context);
		}else if (key.compareToIgnoreCase("apk_version")==0) {
			value =  getAPKVersion(context)+"";
		}else{
			try {
				ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appi.metaData != null) {					
					if (appi.metaData.containsKey(key)) {
						Object oVal = appi.metaData.get(key);						
						if(oVal!=null){															
							if (oVal instanceof String)
								value = (String)oVal;
							else if (oVal instanceof Integer) {
								value = (Integer)oVal+"";
							}else if (oVal instanceof Boolean){
								if ((Boolean)oVal) {
									value = "true";
								}else{
									value = "false";
								}
							}							
						}					
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}		
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
		}
		return value;
	}
	
	/**
	 * Returns versionCode, or 0 when the package cannot be found.
	 */
	public static int getAPKVersion(Context context){
		int nAppVersion = 0;
		PackageManager mPM = context.getPackageManager();
		try {
			PackageInfo mPI = mPM.getPackageInfo(context.getPackageName(), 0);
			nAppVersion = mPI.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return nAppVersion;
	}
	
	/**
	 * Returns "" when the context or telephony service is missing or the device id comes back
	 * null.
	 */
	public static String getIMEI(Context context){
		String  imei = "";
		if(context != null){
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null)
				imei = telephonyManager.getDeviceId();
		}
		if(imei == null)
			imei = "";
		return imei;
	}
	
	/**
	 * Tries the Wi-Fi service address first and falls back to the wlan0 interface when the service
	 * returns the fixed address 02:00:00:00:00:00.
	 */
	public static String getMAC(Context context)
	{
		String mac = getMacOld(context);
		if (mac.equals("02:00:00:00:00:00")) {
			mac = getMacAddr();
		}
		return mac;
	}

	/**
	 * Looks for the interface named wlan0 (in any case) and writes its hardware bytes as uppercase
	 * two-digit hex joined by colons, so bytes 0x0A and 0x1B give "0A:1B". It returns "" if that
	 * interface has no address, and the fixed address when no interface matches or an exception
	 * occurs.
	 */
	public static String getMacAddr() {  		 
	  try {  
	    List<NetworkInterface> all = Collections.list( NetworkInterface.getNetworkInterfaces() ) ;  
	  
	    for ( NetworkInterface nif : all )  
	    {  
	        if ( !nif.getName().equalsIgnoreCase( "wlan0" ) )  
	            continue;  
	  
	        byte[] macBytes = nif.getHardwareAddress();  
	        if ( macBytes == null )  
	            return "";  
	  
	        StringBuilder res = new StringBuilder();  
	        for ( byte b : macBytes )  
	        {  
	            res.append( String.format( "%02X:" , b ) );  
	        }
	  
	        // Drops the colon that the loop leaves after the last byte.
	        if ( res.length() > 0 )  
	            res.deleteCharAt( res.length() - 1 );  
	  
	        return res.toString() ;  
	    }  		  
	  } catch (Exception ex) {  
	  }  		 
	  return "02:00:00:00:00:00";  
	}  
	
	/**
	 * Reads the address from the current Wi-Fi connection info; it gives "0" when the context,
	 * service or info is missing or the address is null or empty.
	 */
	public static String getMacOld(Context context) {
		String mac = "0";
		if (context != null) {
		WifiManager wifi =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if (wifiInfo != null) {
					mac = wifiInfo.getMacAddress();
				}
			}
		}
		if(mac == null || mac.equals(""))
			mac = "0";
		return mac;
	}

}
