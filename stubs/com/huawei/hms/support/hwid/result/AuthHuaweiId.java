/* Stand-in for the Huawei HMS account (HUAWEI ID) SDK, which no registry serves: a signed-in account. */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    private final String openId;

    public AuthHuaweiId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
