/*
 * Stand-in for the Huawei HMS account (HUAWEI ID) SDK, which no registry serves. The sign-in
 * "screen" is an Intent naming this device's local account (kept in the app's preferences);
 * handing it back to HuaweiIdAuthManager.parseAuthResultFromIntent signs that account in.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class HuaweiIdAuthService {

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_OPEN_ID = "openId";

    private final Context context;

    public HuaweiIdAuthService(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        SharedPreferences sp = context.getSharedPreferences("hms_local_account", Context.MODE_PRIVATE);
        String openId = sp.getString(EXTRA_OPEN_ID, null);
        if (openId == null) {
            openId = "hw" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(EXTRA_OPEN_ID, openId).commit();
        }
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_OPEN_ID, openId);
    }
}
