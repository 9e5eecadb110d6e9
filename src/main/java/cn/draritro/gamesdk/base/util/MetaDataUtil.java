/*
 * Reads settings from the application's manifest meta-data bundle through the package manager,
 * looking them up again on every call with no caching. getString is the base: getInt, getBoolean
 * and getParts parse its text, and each public getter is bound to one fixed key constant. The
 * pipe-separated entries (Huawei HMS, QQ game data) come back as arrays that have at least the
 * required number of parts.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The SDK's settings, read from the manifest's meta-data (the game shell reads its
 * 3KWAN_Platform_ChanleId the same way). A number or boolean value reads as its text; a missing
 * value reads as "" (0 or false for the typed getters).
 */
public class MetaDataUtil {

	public static final String PLATFORM_CHANNEL_ID = "3KWAN_Platform_ChanleId";
	public static final String GAME_ID = "3KWAN_GAMEID";
	public static final String PACKAGE_ID = "3KWAN_PackageID";
	public static final String DEPLOY_ID = "3KWAN_DeployID";
	public static final String CHANNEL_VERSION = "3KWAN_ChannelVersion";
	public static final String H5_GAME = "3KWAN_H5Game";
	public static final String MAJIA = "3KWAN_MaJia";
	public static final String COPYRIGHT = "3KWAN_CopyRight";
	public static final String HAS_LOGO = "3KWAN_HasLogo";
	public static final String APP_ID = "3KWAN_AppId";
	public static final String APP_ID_SP = "3KWAN_AppIdSp";
	public static final String APP_KEY = "3KWAN_AppKey";
	public static final String GAME_PRIVATE_KEY = "3KWAN_GamePrivateKey";
	public static final String DANGLE_APP_ID = "3KWAN_DangLe_AppId";
	public static final String HUAWEI_HMS = "3KWAN_HuaWei_HMS";
	public static final String QQ_GAME_DATA = "3KWAN_QQGame_Data";
	public static final String WX_APP_ID = "3KWAN_WX_AppId";
	public static final String TAPTAP_APP_ID = "3KWAN_TapTap_AppId";
	public static final String REAL_APP_ID = "3KWAN_RealAppId";
	/** Bugly's own app id key; the SDK's crash reporting runs only where it is set. */
	public static final String BUGLY_APP_ID = "BUGLY_APPID";

	/**
	 * The meta-data value of key as text (trimmed); "" when it is missing.
	 */
	public static String getString(Context context, String key) {
		try {
			// GET_META_DATA is needed, or info.metaData stays empty; the lookup uses the app's own
			// package name.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// The null check covers both a missing key and a missing bundle. Android keeps number
			// and boolean meta-data as typed objects, so String.valueOf turns, e.g., an integer 8
			// into "8" and a boolean into "true".
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key)).trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static int getInt(Context context, String key) {
		try {
			// Empty or non-numeric text, e.g. "" or "8a", throws here and gives 0; surrounding
			// spaces were already trimmed by getString.
			return Integer.parseInt(getString(context, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean getBoolean(Context context, String key) {
		// Only the text true in any case counts, e.g. "TRUE" gives true, while "1" or "" gives
		// false.
		return "true".equalsIgnoreCase(getString(context, key));
	}

	/**
	 * The value split at "|"; null when it is missing or has fewer than count parts.
	 */
	private static String[] getParts(Context context, String key, int count) {
		String value = getString(context, key);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// The pipe is escaped because split takes a regex. The limit -1 keeps trailing empty
		// parts, so "a|b||" gives four parts; an entry with more parts than count is returned as
		// it is.
		String[] parts = value.split("\\|", -1);
		return parts.length < count ? null : parts;
	}

	/** The platform (channel) id that picks the channel adapter; 0 when missing. */
	public static int getPlatformChannelId(Context context) {
		// E.g. a value of 8 gives 8, which CommonInterfaceImplKKK maps to its Huawei adapter; a
		// missing or bad value gives 0, which no adapter has.
		return getInt(context, PLATFORM_CHANNEL_ID);
	}

	/** The same channel id, as text. */
	public static String getChanleId(Context context) {
		return getString(context, PLATFORM_CHANNEL_ID);
	}

	public static String getGameId(Context context) {
		return getString(context, GAME_ID);
	}

	public static String get3kPackageId(Context context) {
		return getString(context, PACKAGE_ID);
	}

	/** Whether a deploy (cloud control) id is set; it then stands for the channel id. */
	public static boolean checkDeployId(Context context) {
		// True for any non-empty text, since getString already trimmed it.
		return !TextUtils.isEmpty(getDeployId(context));
	}

	public static String getDeployId(Context context) {
		return getString(context, DEPLOY_ID);
	}

	/** A channel version that overrides the channel adapter's own; "" for the adapter's. */
	public static String getChannelVersion(Context context) {
		return getString(context, CHANNEL_VERSION);
	}

	public static boolean getH5GameFlag(Context context) {
		return getBoolean(context, H5_GAME);
	}

	public static boolean getMaJiaFlag(Context context) {
		return getBoolean(context, MAJIA);
	}

	public static boolean getCopyRightFlag(Context context) {
		return getBoolean(context, COPYRIGHT);
	}

	public static boolean getHasLogo(Context context) {
		return getBoolean(context, HAS_LOGO);
	}

	/** The channel SDK's app id (DaQin, Douyin client key). */
	public static String getAppIdSting(Context context) {
		return getString(context, APP_ID);
	}

	/** The Douyin channel's own app id. */
	public static String getAppIdSpString(Context context) {
		return getString(context, APP_ID_SP);
	}

	/** The channel SDK's app key (DaQin, Jinli). */
	public static String getAppkey(Context context) {
		return getString(context, APP_KEY);
	}

	/** The channel's pay key (Douyin). */
	public static String getGamePrivateKey(Context context) {
		return getString(context, GAME_PRIVATE_KEY);
	}

	public static String getDangLeAppId(Context context) {
		return getString(context, DANGLE_APP_ID);
	}

	/**
	 * Huawei HMS: "appId|cpId|payPublicKey|extra"; null when not set.
	 */
	public static String[] getHuaWeiHMS(Context context) {
		// Needs four parts: "a|b|c" gives null, while "a|b|c|" gives four parts with an empty last
		// one.
		return getParts(context, HUAWEI_HMS, 4);
	}

	/**
	 * Tencent channels (33, 86): "appId|appKey|wxAppId"; null when not set.
	 */
	public static String[] getQQGameData(Context context) {
		// Needs three parts; "a|b" gives null.
		return getParts(context, QQ_GAME_DATA, 3);
	}

	/** A WeChat app id set for local debugging; "" to take the server's. */
	public static String getK3WXAppID(Context context) {
		return getString(context, WX_APP_ID);
	}

	/** The TapTap app id that update downloads go to; "" when updates download directly. */
	public static String getTapTapAppId(Context context) {
		return getString(context, TAPTAP_APP_ID);
	}

	/** An app id put before the order id in a channel order's callback info; "" for none. */
	public static String getRealAppid(Context context) {
		return getString(context, REAL_APP_ID);
	}

	public static String getBuglyAppId(Context context) {
		return getString(context, BUGLY_APP_ID);
	}
}
