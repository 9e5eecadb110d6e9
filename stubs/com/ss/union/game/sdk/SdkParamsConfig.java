/* Stand-in for the Douyin (ByteDance) game SDK, which no registry serves: the keys the SDK is set up with. */
package com.ss.union.game.sdk;

public class SdkParamsConfig {

    private String clientKey;
    private String payKey;
    private String douYinClientKey;

    public static class Builder {

        private final SdkParamsConfig config = new SdkParamsConfig();

        public Builder buildClientKeyForOne(String clientKey) {
            config.clientKey = clientKey;
            return this;
        }

        public Builder buildPayKeyForOne(String payKey) {
            config.payKey = payKey;
            return this;
        }

        public Builder buildClientKeyForDouYin(String douYinClientKey) {
            config.douYinClientKey = douYinClientKey;
            return this;
        }

        public SdkParamsConfig build() {
            return config;
        }
    }
}
