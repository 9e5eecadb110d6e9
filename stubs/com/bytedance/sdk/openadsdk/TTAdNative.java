/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {

	public interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);
	}

	/** Answers on the main thread: an ad when the SDK is set up and the slot has a code id, else an error. */
	public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!TTAdSdk.isReady()) {
					listener.onError(4000, "sdk not initialized");
				} else if (adSlot == null || TextUtils.isEmpty(adSlot.codeId)) {
					listener.onError(40006, "code id missing");
				} else {
					// Serves a local ad with no network request, while the real SDK fetches ads
					// from its servers.
					listener.onRewardVideoAdLoad(new TTRewardVideoAd());
				}
			}
		});
	}
}
