/*
 * Success with a result text, or failure with a message and a code.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * The result of a video ad the game asked for (playFuseVideoAd).
 */
public interface KKKAdCallback {

	void onSuccess(String result);

	void onFailure(String result, int code);
}
