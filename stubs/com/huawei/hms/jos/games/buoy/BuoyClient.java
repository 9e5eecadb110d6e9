/* Stand-in for the Huawei HMS game services SDK, which no registry serves: the floating buoy, which draws nothing and only keeps whether it is shown. */
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {

    private boolean shown = false;

    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }
}
