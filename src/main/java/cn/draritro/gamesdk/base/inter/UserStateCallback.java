/*
 * Success with a result text, or failure with a message and a code.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * The result of a channel function the game called by name (callQuXuanFunc).
 */
public interface UserStateCallback {

	void onSuccess(String result);

	void onFailure(String result, int code);
}
