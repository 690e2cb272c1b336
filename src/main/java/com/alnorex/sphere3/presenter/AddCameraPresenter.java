/*
 * Checks an IP address the user typed and turns it into a camera found on the network for the
 * add-camera page. addIpAddr rejects badly formed text at once on the calling thread. A new thread
 * then rejects addresses that are already among the discovered Wi-Fi cameras, probes whether the
 * address is reachable and asks UpnpUtil for a UPnP device. That thread posts each outcome to the
 * view through the UI handler. leave cancels queued requests tagged with this presenter.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Patterns;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.UpnpUtil;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.mvx.AddCameraPageMVX;
import com.google.common.net.InetAddresses;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class AddCameraPresenter implements AddCameraPageMVX.Presenter {
    public static final String TAG = AddCameraPresenter.class.getSimpleName();
    private static final int REQUEST_TIME_OUT_MS = 5000;
    private Context mContext;
    private AddCameraPageMVX.View mAddCameraFragmentView;
    private Handler mUiHandler;
    private RequestQueue mRequestQueue;
    private RetryPolicy mDefaultRetryPolicy;

    public AddCameraPresenter(Context context, Handler uiHandler, AddCameraPageMVX.View addCameraFragmentView) {
        mContext = context;
        mUiHandler = uiHandler;
        mAddCameraFragmentView = addCameraFragmentView;
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Each attempt waits 5000 ms, and a backoff multiplier of 0 keeps that timeout fixed, so
        // one request can make up to four 5000 ms attempts.
        mDefaultRetryPolicy = new DefaultRetryPolicy(REQUEST_TIME_OUT_MS, 3, 0.0F);
    }

    @Override
    public void addIpAddr(final String addr, final ArrayList<DiscoveredCamera> discoveredCameraArrayList) {
        if (!Patterns.IP_ADDRESS.matcher(addr).matches()) {
            mAddCameraFragmentView.showErrorMessage(mContext.getString(R.string.add_camera_invalid_ip_address));
        } else {
            // The duplicate check, the probe and the UPnP lookup all block, so the view is reached
            // only through mUiHandler.
            new Thread(() -> {
                //find whether exists
                for (DiscoveredCamera c : discoveredCameraArrayList) {
                    // Only Wi-Fi cameras are compared, by the exact text of getHostAddress, so the
                    // typed address must be in that same form to count as a duplicate.
                    if (c.type() == DiscoveredCamera.Type.WIFI && ((WiFiCamera) c.averCameraObj()).ipAddress().getHostAddress().equals(addr)) {
                        mUiHandler.post(() -> mAddCameraFragmentView.showErrorMessage(mContext.getString(R.string.camera_exists)));
                        return;
                    }
                }
                InetAddress ipAddr = InetAddresses.forString(addr);
                boolean reachable = false;
                try {
                    reachable = ipAddr.isReachable(REQUEST_TIME_OUT_MS);
                } catch (IOException ignored) {
                }
                if (!reachable) {
                    mUiHandler.post(() -> mAddCameraFragmentView.showErrorMessage(mContext.getString(R.string.add_camera_invalid_ip_address)));
                    return;
                }
                // Here this is the presenter, because a lambda does not rebind it. A null result
                // is shown as an invalid address.
                UPnPDevice upnPDevice = UpnpUtil.getUpnpDevice(mRequestQueue, mDefaultRetryPolicy, this, ipAddr, TAG);
                if (upnPDevice == null) {
                    mUiHandler.post(() -> mAddCameraFragmentView.showErrorMessage(mContext.getString(R.string.add_camera_invalid_ip_address)));
                } else {
                    mUiHandler.post(() -> mAddCameraFragmentView.onCameraFound(upnPDevice));
                }
            }).start();
        }
    }

    @Override
    public void leave() {
        mRequestQueue.cancelAll(this);
    }
}
