/*
 * Implemented by callers of VolleyRequest.downImageFile. Volley delivers either the response or
 * the error for a download.
 */
package cn.draritro.tools.volley;

import com.android.volley.VolleyError;

/**
 * The answer of a VolleyRequest download: the saved file's path, or the error.
 */
public interface IRequestCallback {

    /**
     * path is the absolute path of the saved file.
     */
    void onResponse(String path);

    void onErrorResponse(VolleyError error);
}
