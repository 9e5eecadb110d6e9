/*
 * Carries WeChat's error code and message, with the share-success flag as text.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * WeChat's answer to a share, handed to the SDK.
 */
public interface IWXApi {

	void onWxResp(int errorCode, String errorMsg, String isShareSuccess);
}
