/*
 * Finds UPnP cameras on the local network by sending an SSDP search and then fetching each
 * responder's description over HTTP. scan starts an MSearchTask whose background loop publishes
 * one UPnPDevice per "HTTP/1.1 200" reply. Each published device becomes a Volley GET, and every
 * description that parses is stored in mDiscoveredDevices by UUID. checkToNotify gives listeners
 * the collected devices at most about every NOTIFY_INTERVAL_MS, and once more when the search has
 * ended and every GET has completed. init must run before scan, and shutdown or stopScan cancel
 * the task and its requests and clear the devices.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.annimon.stream.Stream;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.util.RequestState;
import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UpnpCameraScanner {
    public static final String TAG = UpnpCameraScanner.class.getSimpleName();

    /**
     * Per-attempt timeout for the description GETs. Because the backoff multiplier passed below is
     * zero, every retry keeps this same 2500 ms timeout.
     */
    private static final int REQUEST_TIME_OUT_MS = 2500;
    /**
     * How long the SSDP receive loop keeps collecting replies. Elapsed time is only checked again
     * after each receive returns.
     */
    private static final int SSDP_LOOP_TIME = 7500;
    private static final int NOTIFY_INTERVAL_MS = 3000;

    /**
     * Static and single-threaded, so the background loops of search tasks from all scanner
     * instances run one after another.
     */
    private static volatile Executor sDefaultExecutor = Executors.newSingleThreadExecutor();

    private Context mContext;
    private RequestState mRequestState;
    private RequestQueue mRequestQueue;
    private DefaultRetryPolicy mDefaultRetryPolicy;
    private MSearchTask mMSearchTask;
    /**
     * Sorted by device UUID. A camera that answers the search more than once is stored once, with
     * the later parse replacing the earlier one.
     */
    private Map<String, UPnPDevice> mDiscoveredDevices;
    private boolean mIsInit;
    private Set<ScanListener> mScanListeners;

    public UpnpCameraScanner(Context context) {
        mContext = context;
        mRequestState = new RequestState();
        mRequestQueue = Volley.newRequestQueue(mContext);
        mDefaultRetryPolicy = new DefaultRetryPolicy(
                REQUEST_TIME_OUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F);
        mMSearchTask = null;
        mDiscoveredDevices = new TreeMap<>();
        mIsInit = false;
        mScanListeners = new LinkedHashSet<>();
    }

    public boolean init() {
        if (mIsInit) {
            return false;
        }
        mRequestQueue.start();
        mIsInit = true;
        return true;
    }

    public boolean shutdown() {
        if (!mIsInit) {
            return false;
        }
        // This runs before the cancels, so a callback that compares its captured instance id
        // through checkInstanceId sees the changed state.
        mRequestState.incInstanceIdToDiscardListeners();
        mRequestQueue.stop();
        if (mMSearchTask != null) {
            // Description GETs are tagged with their task, so this drops every request that task
            // still has queued.
            mRequestQueue.cancelAll(mMSearchTask);
            mMSearchTask.cancel(true);
            mMSearchTask = null;
        }
        mDiscoveredDevices.clear();
        mIsInit = false;
        return true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isDiscovering() {
        return mRequestState.isInProgress();
    }

    public boolean scan(ScanListener scanListener) {
        // The listener is added even when false is returned, and it stays for later scans. A
        // listener already in the set is not added twice.
        mScanListeners.add(scanListener);
        // Only one search runs at a time. While the request state reports progress, another scan
        // call only registers its listener.
        if (!mIsInit || isDiscovering()) {
            return false;
        }
        doScan();
        return true;
    }

    public boolean stopScan() {
        if (!mIsInit || !isDiscovering()) {
            return false;
        }
        doStopScan();
        return true;
    }

    public boolean registerScanListener(ScanListener listener) {
        return mScanListeners.add(listener);
    }

    public boolean unregisterScanListener(ScanListener listener) {
        return mScanListeners.remove(listener);
    }

    private void doScan() {
        // Results from the previous scan are cleared first, so listeners only see devices from
        // this search.
        mDiscoveredDevices.clear();
        mMSearchTask = new MSearchTask();
        mMSearchTask.executeOnExecutor(sDefaultExecutor);
    }

    private void doStopScan() {
        mRequestState.incInstanceIdToDiscardListeners();
        if (mMSearchTask != null) {
            mRequestQueue.cancelAll(mMSearchTask);
            mMSearchTask.cancel(true);
            mMSearchTask = null;
        }
        mDiscoveredDevices.clear();
    }

    public interface ScanListener {
        void onUpnpCamerasDiscovered(boolean done, Collection<UPnPDevice> discovered);
    }

    private class MSearchTask extends AsyncTask<String, UPnPDevice, Exception> {

        private int mInstID;
        private Stopwatch mStopwatch;
        private boolean mIsAllRequestFired;
        private int mNumRequests;
        private int mNumCompleteRequests;

        public MSearchTask() {
            mInstID = mRequestState.captureInstanceIdThenInProgress();
            mStopwatch = Stopwatch.createUnstarted();
        }

        @Override
        protected void onPreExecute() {
            mStopwatch.start();
            mIsAllRequestFired = false;
            mNumRequests = 0;
            mNumCompleteRequests = 0;
        }

        @Override
        protected Exception doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            // The multicast lock is taken before the socket opens. The finally block closes the
            // socket and releases the lock whether the loop ends on time, on cancel or on an
            // IOException.
            final SsdpSocket socket = new SsdpSocket(mContext);
            socket.acquireMulticastLock();
            try {
                socket.open();
                socket.send(new SsdpSearchMessage("urn:smart.com:device:WirelessDocCam:1"));
                long time1 = System.currentTimeMillis();
                long time2 = time1;
                while (time2 - time1 < SSDP_LOOP_TIME && !isCancelled()) {
                    final DatagramPacket packet = socket.receive();
                    final String string = new String(packet.getData(), 0, packet.getLength());
                    if (string.startsWith("HTTP/1.1 200")) {
                        publishProgress(new UPnPDevice(packet.getAddress(), string));
                    }
                    time2 = System.currentTimeMillis();
                }
            } catch (IOException e) {
                // The error is returned rather than thrown, so onPostExecute still runs, logs it
                // and lets the final notification go out.
                return e;
            } finally {
                socket.close();
                socket.releaseMulticastLock();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(UPnPDevice... upnpDevices) {
            // Runs on the main thread. A device published by a task whose id no longer passes
            // checkInstanceId is dropped before any request is made.
            if (!mRequestState.checkInstanceId(mInstID)) {
                return;
            }

            final UPnPDevice device = upnpDevices[0];
            final String location = device.getLocation();

            // Success, parse failure and network error each call onCompleteAndCheckToNotify
            // exactly once, which keeps mNumCompleteRequests in step with mNumRequests. A device
            // is stored only when its description parses.
            final StringRequest request = new StringRequest(Request.Method.GET, location, s -> {
                try {
                    device.update(s);
                    mDiscoveredDevices.put(device.getUUID(), device);
                    onCompleteAndCheckToNotify();
                } catch (Exception e) {
                    Log.e(TAG, "Parser error: ", e);
                    onCompleteAndCheckToNotify();
                }
            }, volleyError -> {
                Log.d(TAG, "Volley error: ", volleyError);
                onCompleteAndCheckToNotify();
            });
            request.setShouldCache(false);
            request.setRetryPolicy(mDefaultRetryPolicy);
            request.setTag(MSearchTask.this);
            mRequestQueue.add(request);
            mNumRequests++;
        }

        private void onCompleteAndCheckToNotify() {
            mNumCompleteRequests++;
            checkToNotify();
        }

        private void checkToNotify() {
            // done needs the search loop to have finished and every GET to have completed. If no
            // camera replied, onPostExecute sees 0 of 0 requests and listeners get one done call
            // with an empty collection.
            boolean done = mIsAllRequestFired && (mNumRequests == mNumCompleteRequests);
            // Example: a response that completes 1200 ms after the last notification, with
            // requests still pending, sends nothing. One that completes at 3100 ms notifies
            // listeners with false and restarts the timer.
            if (mStopwatch.elapsed(TimeUnit.MILLISECONDS) < NOTIFY_INTERVAL_MS && !done) {
                return;
            }

            // reset stops the stopwatch and sets it to zero. Only the in-progress branch starts it
            // again.
            mStopwatch.reset();
            if (done) {
                mRequestState.done();
                Log.e(TAG, "checkToNotify: Done, " + mDiscoveredDevices.size());
                Stream.of(mScanListeners).forEach(l -> l
                        .onUpnpCamerasDiscovered(true, mDiscoveredDevices.values()));
            } else {
                Log.e(TAG, "checkToNotify: In Progress, " + mDiscoveredDevices.size());
                Stream.of(mScanListeners).forEach(l -> l
                        .onUpnpCamerasDiscovered(false, mDiscoveredDevices.values()));
                mStopwatch.start();
            }
        }

        @Override
        protected void onCancelled(Exception e) {
            if (!mRequestState.checkInstanceId(mInstID)) {
                return;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (!mRequestState.checkInstanceId(mInstID)) {
                return;
            }

            if (e != null) {
                Log.i(TAG, "SSDP error: " + e.getMessage());
            }

            // The background loop has ended, so no more GETs will be added. checkToNotify can now
            // report done once every request has completed.
            mIsAllRequestFired = true;
            checkToNotify();
        }
    }
}
