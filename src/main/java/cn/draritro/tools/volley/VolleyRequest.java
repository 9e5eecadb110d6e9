/*
 * Downloads one URL through a shared Volley queue. The custom Request writes the response bytes to
 * a cache file in parseNetworkResponse, and deliverResponse hands the file's path to the
 * IRequestCallback. Failures, including a failed file write, reach the callback through the error
 * listener.
 */
package cn.draritro.tools.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image downloads through Volley: the image's bytes are saved in the app's cache folder
 * ("volley_images"), named after the URL, and the callback gets the file's path.
 */
public class VolleyRequest {

    /**
     * Built once, from the application context, and shared by all downloads.
     */
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void downImageFile(Context context, String imgUrl, final IRequestCallback callback) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "volley_images");
        String name = Uri.parse(imgUrl).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "image";
        }
        // The hex hash of the whole URL sets apart files from different URLs that share a last
        // segment, such as two URLs ending in logo.png. The same URL always maps to the same file,
        // which each download overwrites.
        final File file = new File(dir, Integer.toHexString(imgUrl.hashCode()) + "_" + name);
        Request<String> request = new Request<String>(Request.Method.GET, imgUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread, so the file is written off the main thread. An
                // IOException turns into a ParseError for the error listener.
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(response.data);
                    } finally {
                        // Closes the stream even when the write fails.
                        out.close();
                    }
                    // The path becomes the response value that Volley passes to deliverResponse.
                    return Response.success(file.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(String path) {
                if (callback != null) {
                    callback.onResponse(path);
                }
            }
        };
        // Volley's own cache is skipped, so the saved file is the only copy kept.
        request.setShouldCache(false);
        getQueue(context).add(request);
    }
}
