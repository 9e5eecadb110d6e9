/*
 * Stand-in for the Huawei HMS account (HUAWEI ID) SDK, which no registry serves. Sign-in signs in
 * the device's local account named by the sign-in Intent; the other HMS stand-ins ask here who is
 * signed in.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {

    private static AuthHuaweiId signedIn = null;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String openId = data.getStringExtra(HuaweiIdAuthService.EXTRA_OPEN_ID);
        if (openId == null) {
            // not the sign-in screen's answer: nobody signed in
            return Task.forException(new ApiException(new Status(1, null)));
        }
        signedIn = new AuthHuaweiId(openId);
        return Task.forResult(signedIn);
    }

    /** The account signed in last, or null. */
    public static AuthHuaweiId getSignedIn() {
        return signedIn;
    }
}
