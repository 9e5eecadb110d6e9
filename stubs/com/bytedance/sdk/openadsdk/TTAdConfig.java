/* Stand-in for the Pangle (TouTiao/穿山甲) ad network SDK, which no registry serves; only what
   TouTiaoAdVideoPlugin calls. It serves one local rewarded video that plays to the end at once. */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

	String appId;

	public static class Builder {
		private final TTAdConfig config = new TTAdConfig();

		public Builder appId(String appId) {
			config.appId = appId;
			return this;
		}

		public TTAdConfig build() {
			return config;
		}
	}
}
