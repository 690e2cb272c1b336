/*
 * A Volley request that hands the response body to the caller as a String and sends an OAuth
 * bearer token with every attempt. The HTTP method is whatever the caller passes, not fixed to
 * GET.
 */
package com.alnorex.sphere3.model.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class HttpGetVolley extends Request<String> {

    public static final String TAG = HttpGetVolley.class.getSimpleName();

    private Response.Listener<String> mListener;
    private String mToken;

    /**
     * errorListener receives errors through Request, and listener receives successful bodies.
     */
    public HttpGetVolley(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String token) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mToken = token;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The bytes are decoded with the platform default charset, ignoring any charset the
        // response declares.
        return Response.success(new String(response.data), getCacheEntry());
    }

    @Override
    protected void deliverResponse(String response) {
        // deliver correct values to callback functions
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on each call and holds only the Authorization header.
        Map<String, String> params = new HashMap<String, String>();
        /* OAuth 2 */
        params.put("Authorization", "Bearer " + mToken);
        return params;
    }
}
