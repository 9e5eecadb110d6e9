/*
 * Callbacks a channel adapter makes into the SDK, one per step (init, login, pay, relogin, exit),
 * plus two that send order requests to the SDK server. FuseCallbackHandler implements it and
 * passes the results on to the game's KKKGameCallBack, to LoginFlow or to RequestApi.
 */
package cn.draritro.gamesdk.base.inter;

import android.os.Handler;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;

import org.json.JSONObject;

/**
 * A channel adapter's way back to the SDK.
 */
public interface ImplCallback {

	/**
	 * @param code 0 success, otherwise failure
	 */
	void initOnFinish(int code, String msg);

	/**
	 * The channel signed a user in; the SDK server verifies it.
	 * @param userId the channel's user id
	 * @param userName the channel's user name
	 * @param loginParam what the server needs to verify the login (sent as ext_channel)
	 * @param sessionData the channel's session data, or null
	 * @param handler gets 200 (with the server's ext_channel_resp under "data") after success,
	 *                119 after failure; may be null
	 */
	void onLoginSuccess(String userId, String userName, JSONObject loginParam, JSONObject sessionData, Handler handler);

	/**
	 * The channel's failure code is passed on as the login failure.
	 */
	void onLoginFail(int code);

	/**
	 * @param code 0 paid, otherwise not paid
	 */
	void onPayFinish(int code);

	/**
	 * FuseCallbackHandler passes this to the game unchanged.
	 */
	void reloginOnFinish(int code, String msg);

	/**
	 * FuseCallbackHandler passes this to the game unchanged.
	 */
	void exitViewOnFinish(int code, String msg);

	/**
	 * Asks the SDK server for an order, with the channel's own data.
	 */
	void getOrderId(JSONObject channelData, KKKGameChargeInfo chargeInfo, IRequestCallback callback);

	/**
	 * Tells the SDK server about a purchase the channel delivered.
	 */
	void noticeOrderWithResult(JSONObject orderData, IRequestCallback callback);
}
