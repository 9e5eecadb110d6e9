/* Stand-in for the Huawei HMS account (HUAWEI ID) SDK, which no registry serves: sign-in parameters. */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {

    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}
