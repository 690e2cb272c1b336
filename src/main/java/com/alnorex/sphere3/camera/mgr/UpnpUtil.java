/*
 * Builds a camera's UPnP description URL from its address, then fetches and parses that
 * description synchronously through the caller's Volley queue. getUpnpDevice returns a filled
 * UPnPDevice, or null when either the request or the parse fails.
 */
package com.alnorex.sphere3.camera.mgr;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.alnorex.sphere3.camera.data.UPnPDevice;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;

public class UpnpUtil {

    public static final String TAG = UpnpUtil.class.getSimpleName();

    public static final String UPNP_FILE_NAME = "SDC-650.xml";

    public static String getAVerDocCamURL(InetAddress address) {
        return getAVerDocCamURL(address.getHostAddress());
    }

    public static String getAVerDocCamURL(String ipAddress) {
        return "http://" + ipAddress + "/" + UPNP_FILE_NAME;
    }

    public static UPnPDevice getUpnpDevice(RequestQueue requestQueue,
            RetryPolicy retryPolicy, Object caller, InetAddress address) {
        return getUpnpDevice(requestQueue, retryPolicy, caller, address, TAG);
    }

    /**
     * Blocks the calling thread on the future until Volley delivers a response or an error, so it
     * must not run on the thread that delivers Volley responses. The caller object becomes the
     * request tag, so the caller can cancel the request with cancelAll.
     */
    public static UPnPDevice getUpnpDevice(RequestQueue requestQueue,
            RetryPolicy retryPolicy, Object caller, InetAddress address, String tag) {
        final String url = getAVerDocCamURL(address);
        UPnPDevice upnpDevice = new UPnPDevice(address, "");
        String upnpResponse = null;

        RequestFuture<String> future = RequestFuture.newFuture();
        final StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        request.setShouldCache(false);
        request.setRetryPolicy(retryPolicy);
        request.setTag(caller);
        requestQueue.add(request);
        try {
            upnpResponse = future.get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, "---------- tryToGetUpnpXML: ", e);
        }

        if (upnpResponse == null) {
            return null;
        }

        try {
            upnpDevice.update(upnpResponse);
        } catch (Exception e) {
            Log.e(tag, "---------- UPnPDevice.update(response): ", e);
            return null;
        }

        return upnpDevice;
    }
}
