/*
 * Stand-in for the Huawei HMS app update service, which no registry serves. The store has no
 * newer version here: checkAppUpdate answers an update result without ApkUpgradeInfo.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    private CheckUpdateCallBack callBack;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        this.callBack = callBack;
        callBack.onUpdateInfo(new Intent());
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forceUpdate) {
        // no store screen to show
    }

    public void releaseCallBack() {
        callBack = null;
    }
}
