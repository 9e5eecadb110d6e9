/*
 * Gathers the common report parameters into one static map shared by the whole process. init fills
 * the map once from the app's metadata, SDK versions, device and network details and location.
 * After that, get and containsKey read the map, and put adds or replaces entries. mActivity should
 * be set before init so that the screen size can be measured. initPackageFileMd5 is run
 * separately, after init, to fill in the package file hash.
 */
package cn.draritro.gamesdk.base.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.Version;
import cn.draritro.gamesdk.base.util.FileUtil;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PhoneInfoUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.tools.AppUtils;
import cn.draritro.tools.DensityUtils;
import cn.draritro.tools.TKIDUtils;
import cn.draritro.tools.UUIDUtils;
import cn.draritro.tools.UtmaUtils;
import cn.draritro.tools.device.DeviceInfoUtils;
import cn.draritro.tools.location.LocationUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报参数统一管理
 */

public class CommonParamMap {
	
	/**
	 * Created the first time init or put is called. Until then, get returns "" and containsKey
	 * returns false.
	 */
	private static Map<String, Object> params;
	
	/**
	 * activity
	 */
	public static Activity mActivity;
	
	/**
	 * Set before the map is filled, so any later call returns at once. A first call that throws
	 * partway is not retried.
	 */
	private static boolean initialized = false;
	
	/**
	 * 初始化-> 获取公共数据
	 * @param context
	 */
	public synchronized static void init(Context context) {
		// init is synchronized, so concurrent callers wait and only the first one fills the map.
		if(!initialized) {
			Logger.d(LogMode.INIT, "CommonParamMap.init start...");
			initialized = true;
			if(params == null) {
				params = new HashMap<String, Object>();
			}
			params.put("package_id", MetaDataUtil.get3kPackageId(context) + "");
			params.put("game_id", MetaDataUtil.getGameId(context));
			
			/** 渠道id */
			if (MetaDataUtil.checkDeployId(context)) {
				params.put("channel_id", MetaDataUtil.getDeployId(context));
			} else {
				params.put("channel_id", MetaDataUtil.getPlatformChannelId(context) + "");
			}
			/**h5游戏  1表示是h5游戏 0表示是apk游戏*/
			params.put("is_h5_sdk", MetaDataUtil.getH5GameFlag(context) ? 1 : 0);
			/**此游戏是否是马甲包*/
			params.put("is_majia", MetaDataUtil.getMaJiaFlag(context) ? 1 : 0);
			/**sdk版本*/
			params.put("server_version", Version.SERVER_VERSION);
			params.put("version", Version.FUSE_VERSION_NAME);
			/**游戏版本*/
			params.put("game_version", PhoneInfoUtil.getGameVersion(context));
			/**游戏名称*/
			params.put("game_name", AppUtils.getAppName(context));
			/**手机运营商信息*/
			params.put("operators", DeviceInfoUtils.getSimOperator(context));
			/**手机分辨率*/
			if(mActivity != null) {
				params.put("screen", DensityUtils.getResolutionByFullScreen(mActivity));
			} else {
				params.put("screen", "0x0");
			}
			/**是否是模拟器*/
			if(DeviceInfoUtils.isEmulator(context)) {
				/**模拟器*/
				params.put("simulator", "1");
			} else {
				/**不是模拟器*/
				params.put("simulator", "0");
			}
			if(MetaDataUtil.getCopyRightFlag(context)) {
				params.put("simulator", "0");
			}
			
			/**地理位置*/
			params.put("location", LocationUtils.getLocations(context));
			/**省份*/
			params.put("lprovince", "");
			/**城市*/
			params.put("lcity", "");
			/**地区*/
			params.put("larea", "");
			/**详细地址*/
			params.put("laddr", "");
			/**手机IMEI*/
			params.put("imei", DeviceInfoUtils.getImei(context));
			/**手机imsi*/
			params.put("imsi", DeviceInfoUtils.getImsi(context));
			/**android_id*/
			params.put("android_id", DeviceInfoUtils.getAndroidDeviceId(context));
			//测试包打开log输出
			if(PhoneInfoUtil.getOWNDebug(context)) {
				UtmaUtils.setPrint(true, "commonsdk");
				UUIDUtils.setPrint(true, "commonsdk");
				TKIDUtils.setPrint(true, "commonsdk");
			}
			/** utma */
			params.put("utma", UtmaUtils.getUtmaInfo(context));
			/** tkid */
			params.put("tkid", TKIDUtils.getTKIDInfo(context));
			/**  serial_number */
			params.put("serial_number", DeviceInfoUtils.getSerialNumber());
			/**mac*/
			params.put("mac", urlEncodeOrNone(DeviceInfoUtils.getMacAddress(context)));
			/**设备唯一标识*/
			params.put("device_uuid", UUIDUtils.getUUID(context));
			/** 联网方式 */
			params.put("net", DeviceInfoUtils.getNet(context));
			/**os*/
			params.put("os", "1");
			/**os_version*/
			params.put("os_version", Build.VERSION.RELEASE);
			params.put("model", urlEncodeOrNone(DeviceInfoUtils.getModel()));
			params.put("package_name", context.getPackageName());
			/*mfrs*/
			params.put("mfrs", DeviceInfoUtils.getManufacturer());
			/*mobile_brand*/
			params.put("mobile_brand", DeviceInfoUtils.getDeviceBrand());
			
			//文件md5值, 未计算时为空
			params.put("pkg_mark", getPackageFileMd5());
			
			Logger.d(LogMode.INIT, "CommonParamMap.init end");
		}
	}
	
	/**
	 * Does nothing unless mActivity is set and the map exists, that is, after init or put has run.
	 * It replaces pkg_mark with the APK hash, and the log text marks it as the step run
	 * asynchronously.
	 */
	public static void initPackageFileMd5() {
		if(mActivity != null) {
			if(params != null) {
				Logger.d("异步执行获取文件md5 start...");
				params.put("pkg_mark", FileUtil.getApkMd5(mActivity));
				Logger.d("异步执行获取文件md5 end...");
			}
		}
	}
	
	public static String getPackageFileMd5() {
		return get("pkg_mark").toString();
	}
	
	/**
	 * A missing key or a map that does not exist yet gives "". A key that is present gives its
	 * stored value.
	 */
	public static Object get(String key) {
		if(params == null) {
			return "";
		} else {
			if(params.containsKey(key)) {
				return params.get(key);
			} else {
				return "";
			}
		}
	}
	
	public static boolean containsKey(String key) {
		if(params == null) {
			return false;
		} else {
			return params.containsKey(key);
		}
	}
	
	/**
	 * Works before init as well. Keys added early stay unless init later writes the same key.
	 */
	public static void put(String key, Object value) {
		if(params == null) {
			params = new HashMap<String, Object>();
		}
		params.put(key, value);
	}

	/**
	 * A null or empty string becomes "none"; anything else is URL-encoded. For example "aa:bb cc"
	 * becomes "aa%3Abb+cc".
	 */
	protected static String urlEncodeOrNone(String s) {
		return TextUtils.isEmpty(s) ? "none" : URLEncoder.encode(s);
	}

}
