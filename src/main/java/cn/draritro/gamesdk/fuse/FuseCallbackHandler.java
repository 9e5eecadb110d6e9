/*
 * Implements ImplCallback for the active channel adapter. Each channel result is logged to the run
 * log under its job's label and then forwarded, either straight to the game's KKKGameCallBack,
 * into LoginFlow, or to RequestApi for server orders. The constructor takes in everything those
 * paths need, and none of it changes afterwards. Init is the only step that writes state, into the
 * manager's channelInitState.
 */
package cn.draritro.gamesdk.fuse;

import android.app.Activity;
import android.os.Handler;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.fuse.http.RequestApi;
import cn.draritro.gamesdk.fuse.media.MediaTrackHandler;
import cn.draritro.gamesdk.fuse.util.LoginFlow;

import org.json.JSONObject;

/**
 * 渠道回调: how the channel adapter's results reach the SDK and the game. Login goes on to the
 * SDK server's verification (LoginFlow), orders are made by the SDK server.
 */
public class FuseCallbackHandler implements ImplCallback {

	private Activity activity;
	private CommonSdkMangerImpl sdkManager;
	private KKKGameCallBack gameCallback;
	private Config config;
	private int platformChannelId;
	private MediaTrackHandler mediaTrackHandler;

	public FuseCallbackHandler(Activity activity, CommonSdkMangerImpl sdkManager, KKKGameCallBack gameCallback,
			Config config, int platformChannelId, MediaTrackHandler mediaTrackHandler) {
		this.activity = activity;
		this.sdkManager = sdkManager;
		this.gameCallback = gameCallback;
		this.config = config;
		this.platformChannelId = platformChannelId;
		this.mediaTrackHandler = mediaTrackHandler;
	}

	@Override
	public void initOnFinish(int code, String msg) {
		Logger.d(LogMode.INIT, "渠道初始化回调 code=" + code + ", msg=" + msg);
		// Recorded before the game is told, so the stored state matches the result the game
		// receives.
		sdkManager.channelInitState = code;
		sdkManager.callInitResult(gameCallback, msg, code);
	}

	@Override
	public void onLoginSuccess(String userId, String userName, JSONObject loginParam, JSONObject sessionData, Handler handler) {
		Logger.d(LogMode.LOGIN_REGISTER, "渠道登录成功 userId=" + userId);
		// The channel user is saved before the server verification starts, with the third value
		// left empty.
		LoginFlow.saveLoginInfo(activity, userId, userName, "", sessionData, platformChannelId);
		// The handler, which may be null, is passed through to LoginFlow together with the config
		// and the media tracker.
		LoginFlow.requestLogin(activity, loginParam, handler, gameCallback, config, sdkManager, mediaTrackHandler);
	}

	@Override
	public void onLoginFail(int code) {
		Logger.d(LogMode.LOGIN_REGISTER, "渠道登录失败 code=" + code);
		LoginFlow.noticeLoginFail(activity, gameCallback, code);
	}

	@Override
	public void onPayFinish(int code) {
		Logger.d(LogMode.PAY, "渠道支付回调 code=" + code);
		// The channel's code goes to the game as the charge result.
		LoginFlow.noticeChargeResult(gameCallback, code);
	}

	@Override
	public void reloginOnFinish(int code, String msg) {
		// Passed through unchanged; the SDK adds nothing here.
		gameCallback.reloginOnFinish(code, msg);
	}

	@Override
	public void exitViewOnFinish(int code, String msg) {
		gameCallback.exitViewOnFinish(code, msg);
	}

	@Override
	public void getOrderId(JSONObject channelData, KKKGameChargeInfo chargeInfo, IRequestCallback callback) {
		// Passes the application context, which outlives this activity, and sends the channel's
		// data along with the charge info.
		RequestApi.createOrder(activity.getApplicationContext(), chargeInfo, channelData, callback);
	}

	@Override
	public void noticeOrderWithResult(JSONObject orderData, IRequestCallback callback) {
		// Every channel's delivered-order notice goes through RequestApi.huaweiOrderNotice,
		// whichever channel is active.
		RequestApi.huaweiOrderNotice(activity.getApplicationContext(), orderData, callback);
	}
}
