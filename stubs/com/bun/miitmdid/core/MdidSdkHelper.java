/* Stand-in for the MSA device id service SDK (OAID), which no registry serves: only what
 * cn.draritro.tools.msa.MsaHandler calls. It answers as a device without the service. */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** The ids are delivered to the listener at once. */
    public static final int RESULT_OK = 0;
    /** The ids are delivered to the listener later. */
    public static final int RESULT_DELAY = 1008614;
    /** This device offers no id service. */
    public static final int RESULT_DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        // Always reports no service and never calls the listener, unlike the real SDK on supported
        // devices.
        return RESULT_DEVICE_NOT_SUPPORTED;
    }
}
