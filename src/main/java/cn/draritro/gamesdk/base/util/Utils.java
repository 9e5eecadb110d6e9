/*
 * Static helpers: charge text, JSON checks, the downtime window, and state kept in the private
 * commonsdk preferences (privacy agreement, privacy version, last update settings), plus
 * once-a-day checks handed to SPUtils. Each call looks up SharedPreferences again, and writes use
 * apply, so they are saved asynchronously.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.AppUpdate;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.fuse.util.GuidStore;
import cn.draritro.tools.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helpers of the SDK: charge text, JSON keys, and what the SDK keeps between starts (in the
 * "commonsdk" preferences, as PayOrderCache does).
 */
public class Utils {

	/**
	 * PayOrderCache uses the same preferences file, so keys added here must not clash with its
	 * keys.
	 */
	private static final String PREFS = "commonsdk";
	private static final String KEY_AGREE_YINSI = "yinsi_agree";
	private static final String KEY_YINSI_VERSION = "yinsi_version";
	private static final String KEY_APP_UPDATE = "app_update";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The product text of a charge: the game coins the amount buys, e.g. 600 fen at rate 10 gives
	 * "60金币".
	 */
	public static String getDes(KKKGameChargeInfo info) {
		// Amount times rate is taken before dividing by 100; e.g. 1000 at rate 10 gives 100
		// followed by the product name.
		return (info.getAmount() * info.getRate() / 100) + info.getProductName();
	}

	/**
	 * Whether the object holds key with a non-null value.
	 */
	public static boolean hasJsonKey(JSONObject object, String key) {
		// isNull is also true for a JSON null, so {"k":null} gives false, as does a null object.
		return object != null && object.has(key) && !object.isNull(key);
	}

	/**
	 * Crash reporting (Bugly) runs only where the manifest sets a Bugly app id.
	 */
	public static boolean isBuglyAccessable(Context context) {
		return !TextUtils.isEmpty(MetaDataUtil.getBuglyAppId(context));
	}

	/**
	 * Keeps the login's guid on the device (in GuidStore, the one place it is kept).
	 */
	public static void setFuseGuid(Context context, String guid) {
		GuidStore.saveGuid(context, guid);
	}

	/**
	 * Whether now lies between the server's downtime start and end ("yyyy-MM-dd HH:mm:ss").
	 * Unreadable times mean no downtime.
	 */
	public static boolean checkDownTime(String start, String end) {
		try {
			// A new format is made on each call because SimpleDateFormat keeps parse state and is
			// not thread-safe; times are read in the device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date now = new Date();
			// Both ends are inclusive, so now equal to start or end counts. A null or unreadable
			// string throws, is caught, and gives false.
			return !now.before(format.parse(start)) && !now.after(format.parse(end));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isAgreeYinSi(Context context) {
		return prefs(context).getBoolean(KEY_AGREE_YINSI, false);
	}

	public static void setAgreeYinSi(Context context, boolean agree) {
		prefs(context).edit().putBoolean(KEY_AGREE_YINSI, agree).apply();
	}

	/**
	 * Whether the privacy notice of this version is new to the player. A new version is
	 * remembered and asks for a new agreement.
	 */
	public static boolean isShowYinSiDialog(Context context, String version) {
		// String.valueOf turns a null version into the text "null", which is then stored and
		// compared like any other version.
		String current = String.valueOf(version);
		// E.g. with "1" stored, a call with "2" stores "2", clears the agreement and returns true;
		// a second call with "2" returns false. With nothing stored, the first call returns true.
		if (current.equals(prefs(context).getString(KEY_YINSI_VERSION, null))) {
			return false;
		}
		// The version and the cleared agreement are written in one edit, so isAgreeYinSi is false
		// until setAgreeYinSi(true) is called.
		prefs(context).edit().putString(KEY_YINSI_VERSION, current).putBoolean(KEY_AGREE_YINSI, false).apply();
		return true;
	}

	/**
	 * Whether the notice of this type has not been shown today; if so it counts as shown now.
	 */
	public static boolean getDialogShowTimeByTypeId(Context context, String typeId) {
		// Each type gets its own key, e.g. typeId 3 becomes kkk_fuse_notice_3, so each type is
		// counted separately.
		return SPUtils.getDialogShowTimeByName(context, "kkk_fuse_notice_" + typeId);
	}

	/**
	 * Whether the optional update dialog has not been shown today; if so it counts as shown now.
	 */
	public static boolean getUpdateDialogShowTime(Context context) {
		return SPUtils.getDialogShowTimeByName(context, "kkk_fuse_update_dialog");
	}

	public static boolean isTapTapAvilible(Context context) {
		try {
			// Only whether the package com.taptap is installed matters, so no flags are requested.
			context.getPackageManager().getPackageInfo("com.taptap", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Keeps the last update settings the server gave, so the next init can report them.
	 */
	public static void setAppUpdateInfo(Context context, AppUpdate appUpdate) {
		// Stored as JSON text under app_update, replacing what was kept before.
		prefs(context).edit().putString(KEY_APP_UPDATE, appUpdate.toJson(appUpdate).toString()).apply();
	}

	/**
	 * The update settings kept by setAppUpdateInfo; null when none are kept.
	 */
	public static AppUpdate getAppUpdateInfo(Context context) {
		String saved = prefs(context).getString(KEY_APP_UPDATE, null);
		// Missing or empty text gives null.
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		// A parse error still returns this object with the defaults of new AppUpdate(), not null.
		AppUpdate appUpdate = new AppUpdate();
		try {
			JSONObject object = new JSONObject(saved);
			// optString with a null fallback keeps missing strings null; optInt gives 0 for a
			// missing number.
			appUpdate.last_app_version = object.optString("last_app_version", null);
			appUpdate.is_auto_cfg = object.optInt("is_auto_cfg");
			appUpdate.task_id = object.optInt("task_id");
			appUpdate.title = object.optString("title", null);
			appUpdate.content = object.optString("content", null);
			appUpdate.is_update = object.optInt("is_update");
			appUpdate.update_type = object.optInt("update_type");
			appUpdate.update_url = object.optString("update_url", null);
			appUpdate.old_package_id = object.optInt("old_package_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appUpdate;
	}
}
