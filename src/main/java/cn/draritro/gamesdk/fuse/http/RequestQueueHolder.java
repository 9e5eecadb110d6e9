/*
 * Keeps one Volley RequestQueue for the whole process. The queue is built from the application
 * context on the first getInstance call, and later calls return that same holder without using the
 * context they pass.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue every SDK request goes through.
 */
public class RequestQueueHolder {

    private static RequestQueueHolder instance;

    private final RequestQueue requestQueue;

    private RequestQueueHolder(Context context) {
        // Using the application context keeps the queue from holding on to whichever Activity
        // asked for it first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
