/*
 * Lazily creates a single process-wide holder for a Volley request queue, built from the context
 * passed to the first getInstance call; contexts passed later are ignored.
 */
package com.alnorex.sphere3.model.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueVolley {

    private static RequestQueueVolley mInstance;
    private RequestQueue mRequestQueue;
    private Context mContext;

    private RequestQueueVolley(Context ctx) {
        mContext = ctx;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueVolley getInstance(Context context) {
        if (mInstance == null) {
            try {
                // Any exception during construction is swallowed, so getInstance returns null and
                // the next call tries again.
                mInstance = new RequestQueueVolley(context);
            } catch (Exception e) {

            }
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            try {
                mRequestQueue = Volley.newRequestQueue(mContext);
            } catch (Exception e) {

            }
        }
        return mRequestQueue;
    }
}
