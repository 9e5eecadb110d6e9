/* Stand-in for the Huawei HMS analytics SDK, which no registry serves: it sends nothing anywhere. */
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private final Context context;

    private HiAnalytics(Context context) {
        this.context = context;
    }

    public static HiAnalytics getInstance(Context context) {
        return new HiAnalytics(context);
    }
}
