/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdClose();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
	}

	private RewardAdInteractionListener listener;
	private boolean shown;

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	/** Plays once, on the main thread: shown, watched to the end (reward verified), closed. A second show fails. */
	public void showRewardVideoAd(Activity activity) {
		final boolean again = shown;
		shown = true;
		// No video plays; show, reward and close fire together, unlike Pangle, whose player
		// reports them as it goes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (again) {
					listener.onVideoError();
					return;
				}
				listener.onAdShow();
				listener.onRewardVerify(true, 1, "reward");
				listener.onAdClose();
			}
		});
	}
}
