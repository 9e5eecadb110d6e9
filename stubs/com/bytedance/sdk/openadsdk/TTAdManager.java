/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative();
	}
}
