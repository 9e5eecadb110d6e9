/* Stand-in for the DaQin game SDK, which no registry serves: the app id and key given at init. */
package com.daqin.game.sdk;

public class DaQinSdkSetting {
	private String appid;
	private String appkey;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppkey() {
		return appkey;
	}
}
