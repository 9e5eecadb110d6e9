/*
 * Stand-in for the Huawei AppGallery Connect config SDK, which no registry serves: it reads the
 * JSON config (agconnect-services.json) that overlayWith is given and keeps it.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private JSONObject values = new JSONObject();

    /**
     * Ignores the context and starts empty; the AppGallery Connect SDK reads
     * agconnect-services.json from the app's assets by itself.
     */
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public void overlayWith(LazyInputStream input) {
        InputStream stream = input.open();
        if (stream == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            values = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
