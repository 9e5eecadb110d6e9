/* Stand-in for the Huawei HMS game services (JOS) SDK, which no registry serves: its app client and update client. */
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {

    private boolean initialized = false;

    public static JosApps getJosAppsClient(Activity activity) {
        return new JosApps();
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }

    public void init() {
        initialized = true;
    }
}
