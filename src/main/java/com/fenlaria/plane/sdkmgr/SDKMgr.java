/*
 * Lazily created singleton that holds the current Activity. onCreate stores it and then calls
 * init, release clears it, and the static getContext returns it, or null when none is held. init,
 * doLogin, doPay and the success callbacks have empty bodies here.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;

public class SDKMgr extends SDKBase {

	private static SDKMgr sSDKManager = null;

	private Activity mContext = null;

	public static Activity getContext() {
		return (sSDKManager == null ? null : sSDKManager.mContext);
	}

	public static SDKMgr getInstance() {
		if (sSDKManager == null) {
			sSDKManager = new SDKMgr();
		}
		return sSDKManager;
	}

	public SDKMgr() {

	}
	
	public void init(Context context) {
		
	}
	
	public void doLogin() {
		
	}
	
	public void doPay(String userID, String productID, String productName, String productDesc,
			String serverID, int channelCoinRaito, float price, int serialID, String appType, String billingPoint){
		
	}

	@Override
	public void onCreate(Activity context) {
		mContext = context;
		init(context);
	}

	protected void onPaySuccess() {}

	//user 用户唯一标识
	//token 用户验证token
	protected void onLoginSuccess(String user, String token) {}

	public void release() {
		mContext = null;
	}
}
