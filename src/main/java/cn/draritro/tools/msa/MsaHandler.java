/*
 * Process-wide singleton around the MSA SDK. Each init call turns both the SDK's immediate result
 * code and its later OnSupport answer into MsaInitCallback calls.
 */
package cn.draritro.tools.msa;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Reads the device's advertising id (OAID) through the device id service (MSA).
 */
public class MsaHandler {

    /**
     * Created lazily under the class lock in getInstance and kept for the process.
     */
    private static MsaHandler instance;

    private MsaHandler() {
    }

    public static synchronized MsaHandler getInstance() {
        if (instance == null) {
            instance = new MsaHandler();
        }
        return instance;
    }

    /**
     * The callback gets the OAID, or the service's error code (also when the device supports no
     * OAID or gives an empty one).
     */
    public void init(Context context, final MsaInitCallback callback) {
        int code = MdidSdkHelper.InitSdk(context.getApplicationContext(), false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // An unsupported device or a null supplier leaves oaid null, which takes the -1
                // branch below.
                String oaid = isSupport && supplier != null ? supplier.getOAID() : null;
                if (TextUtils.isEmpty(oaid)) {
                    callback.error(-1, "oaid not supported");
                } else {
                    callback.success(oaid);
                }
            }
        });
        // RESULT_DELAY is not treated as a failure, just like RESULT_OK. Any other code is passed
        // to error unchanged.
        if (code != MdidSdkHelper.RESULT_OK && code != MdidSdkHelper.RESULT_DELAY) {
            callback.error(code, "msa init failed");
        }
    }
}
