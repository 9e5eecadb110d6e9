/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

	private static TTAdConfig config;

	public static void init(Context context, TTAdConfig config) {
		// Only stores the config and ignores the context, which the real init uses.
		TTAdSdk.config = config;
	}

	/** set up by init with an app id */
	static boolean isReady() {
		return config != null && !TextUtils.isEmpty(config.appId);
	}

	public static TTAdManager getAdManager() {
		return new TTAdManager();
	}
}
