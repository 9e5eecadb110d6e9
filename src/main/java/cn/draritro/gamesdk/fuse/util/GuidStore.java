/*
 * Writes the latest non-empty login guid to the private preferences file kkk_fuse_guid_store under
 * the key guid.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the guid of the last login on the device.
 */
public class GuidStore {

	/**
	 * Empty values are not kept, so a login without a guid leaves the last one.
	 */
	public static void saveGuid(Context context, String guid) {
		if (!TextUtils.isEmpty(guid)) {
			context.getSharedPreferences("kkk_fuse_guid_store", Context.MODE_PRIVATE).edit().putString("guid", guid).apply();
		}
	}
}
