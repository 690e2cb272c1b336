/*
 * Probes a set of IP addresses with HTTP GETs through Volley to find devices that answer with a
 * description UPnPDevice can parse, and reports the results to registered listeners. Addresses are
 * sorted into four collections: pending (waiting for the next scan), discovering (probe in
 * flight), reachable (mapped to the parsed device) and unreachable. init must run before scan. A
 * scan probes every pending, reachable and unreachable address, and each response or error moves
 * that address and counts one completion. Listeners get interim results at most every three
 * seconds and a final call once all requests have completed.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.annimon.stream.Stream;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.google.common.base.Stopwatch;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IpCameraScanner
{
    public static final String TAG = IpCameraScanner.class.getSimpleName();

    /**
     * This is the per-request timeout. The retry policy allows zero retries and uses a 0 backoff
     * multiplier, so an address that does not answer within 2.5 s counts as unreachable.
     */
    private static final int REQUEST_TIME_OUT_MS = 2500;
    private static final int NOTIFY_INTERVAL_MS = 3000;

    private Context mContext;

    private RequestQueue mRequestQueue;
    private DefaultRetryPolicy mDefaultRetryPolicy;

    private Set<InetAddress> mPendingIPs;
    private Set<InetAddress> mDiscoveringIPs;
    private Map<InetAddress, UPnPDevice> mReachableIPs;
    private Set<InetAddress> mUnreachableIPs;
    private Set<InetAddress> mFilteredIPs;

    /**
     * These count the requests fired by the current scan and how many of them have finished; equal
     * values mark the end of the scan.
     */
    private int mNumRequests;
    private int mNumCompleteRequests;

    private boolean mIsDiscovering;
    private boolean mIsInit;

    /**
     * Insertion-ordered, so listeners are called in registration order and a listener added twice
     * is held only once.
     */
    private Set<ScanListener> mScanListeners;

    public IpCameraScanner(Context context)
    {
        mContext = context;

        mRequestQueue = Volley.newRequestQueue(mContext);
        mDefaultRetryPolicy = new DefaultRetryPolicy(REQUEST_TIME_OUT_MS, 0, 0.0F);

        mPendingIPs = new LinkedHashSet<>();
        mDiscoveringIPs = new LinkedHashSet<>();
        mReachableIPs = new LinkedHashMap<>();
        mUnreachableIPs = new LinkedHashSet<>();
        mFilteredIPs = new HashSet<>();

        mNumRequests = 0;
        mNumCompleteRequests = 0;

        mIsDiscovering = false;
        mIsInit = false;

        mScanListeners = new LinkedHashSet<>();
    }

    /**
     * Returns false if the scanner is already initialised. The given addresses become pending and
     * are probed on the next scan.
     */
    public boolean init(Collection<InetAddress> ipAddresses)
    {
        if (mIsInit) return false;

        mRequestQueue.start();
        mPendingIPs.addAll(ipAddresses);

        mIsDiscovering = false;
        mIsInit = true;

        return true;
    }

    /**
     * Cancels in-flight requests by their tag (this scanner), stops the queue and empties every
     * collection. Registered listeners are kept.
     */
    public boolean shutdown()
    {
        if (!mIsInit) return false;

        mRequestQueue.cancelAll(this);
        mRequestQueue.stop();
        mPendingIPs.clear();
        mDiscoveringIPs.clear();
        mReachableIPs.clear();
        mUnreachableIPs.clear();
        mFilteredIPs.clear();

        mNumRequests = 0;
        mNumCompleteRequests = 0;

        mIsDiscovering = false;
        mIsInit = false;

        return true;
    }

    public boolean isInit()
    {
        return mIsInit;
    }

    public boolean isDiscovering()
    {
        return mIsDiscovering;
    }

    public boolean scan(ScanListener listener)
    {
        return scan(listener, new HashSet<>());
    }

    /**
     * The listener is registered even when the call returns false, so it still receives the result
     * of a scan that is already running.
     */
    public boolean scan(ScanListener listener, Set<InetAddress> filteredIPs)
    {
        mScanListeners.add(listener);

        if (!mIsInit || isDiscovering()) return false;

        mIsDiscovering = true;
        doScan(filteredIPs);

        return true;
    }

    public boolean stopScan()
    {
        if (!mIsInit || !isDiscovering()) return false;

        doStopScan();
        mIsDiscovering = false;

        return true;
    }

    /**
     * Removes the address from the first of reachable, unreachable or discovering that holds it,
     * then queues it as pending. Returns whether pending did not already contain it.
     */
    public boolean addIP(InetAddress ip)
    {
        if (mReachableIPs.remove(ip) != null || mUnreachableIPs.remove(ip) || mDiscoveringIPs.remove(ip))
            return mPendingIPs.add(ip);
        else return mPendingIPs.add(ip);
    }

    /**
     * Returns true if any collection held the address. Collections are checked in the order
     * reachable, unreachable, discovering, pending.
     */
    public boolean removeIP(InetAddress ip)
    {
        if (mReachableIPs.remove(ip) != null || mUnreachableIPs.remove(ip) || mDiscoveringIPs.remove(ip))
            return true;
        else return mPendingIPs.remove(ip);
    }

    public void clearIPs()
    {
        mPendingIPs.clear();
        mDiscoveringIPs.clear();
        mReachableIPs.clear();
        mUnreachableIPs.clear();
    }

    public boolean registerScanListener(ScanListener listener)
    {
        return mScanListeners.add(listener);
    }

    public boolean unregisterScanListener(ScanListener listener)
    {
        return mScanListeners.remove(listener);
    }

    private void doScan(Set<InetAddress> filteredIPs)
    {
        if (mPendingIPs.isEmpty() && mReachableIPs.isEmpty() && mUnreachableIPs.isEmpty())
        {
            // With nothing to probe, listeners get an empty final result and the scan ends at
            // once.
            Stream.of(mScanListeners).forEach(l -> l.onIpCamerasDiscovered(true, Collections.emptyList()));
            mIsDiscovering = false;
            return;
        }

        // swap pending and discovering sets
        Set<InetAddress> tmp = mDiscoveringIPs;
        // After the swap, every pending address is in flight. Addresses added with addIP during
        // the scan go into the new pending set and wait for the next scan.
        mDiscoveringIPs = mPendingIPs;
        mPendingIPs = tmp;

        // Known reachable and unreachable addresses are probed again, so a device that vanished or
        // returned changes collection. For example, 2 pending, 1 reachable and 1 unreachable give
        // 4 requests.
        List<InetAddress> requests = new ArrayList<>();
        requests.addAll(mDiscoveringIPs);
        requests.addAll(mReachableIPs.keySet());
        requests.addAll(mUnreachableIPs);
        // IPs in filteredIPs get no request and are not counted; a pending one stays pending.
        for (InetAddress ip : filteredIPs)
            if (mDiscoveringIPs.remove(ip)) mPendingIPs.add(ip);
        requests.removeAll(filteredIPs);

        mNumRequests = requests.size();
        mNumCompleteRequests = 0;

        // With no request left, the scan ends at once.
        if (mNumRequests == 0)
        {
            mIsDiscovering = false;
            Stream.of(mScanListeners).forEach(l -> l.onIpCamerasDiscovered(true, mReachableIPs.values()));
            return;
        }

        // One stopwatch is shared by every callback of this scan to pace the interim
        // notifications.
        Stopwatch stopwatch = Stopwatch.createStarted();
        Stream.of(requests).forEach(i -> fireRequest(i, stopwatch));
    }

    private void doStopScan()
    {
        mRequestQueue.cancelAll(this);

        // Merges in-flight and unreachable addresses, then swaps so all of them end up in
        // unreachable and discovering gets the emptied set. For example, discovering {A} and
        // unreachable {B} become unreachable {A, B} and discovering {}.
        mDiscoveringIPs.addAll(mUnreachableIPs);
        mUnreachableIPs.clear();

        // swap discovering and unreachable sets
        Set<InetAddress> tmp = mDiscoveringIPs;
        mDiscoveringIPs = mUnreachableIPs;
        mUnreachableIPs = tmp;

        mNumRequests = 0;
        mNumCompleteRequests = 0;
    }

    private void fireRequest(InetAddress ip, Stopwatch stopwatch)
    {
        String url = UpnpUtil.getAVerDocCamURL(ip);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    // A body that UPnPDevice.update rejects with any exception is treated like a
                    // network error. Both paths mark the address unreachable and count one
                    // completion.
                    UPnPDevice device = new UPnPDevice(ip, "");

                    try
                    {
                        device.update(response);
                        moveToReachableIPs(ip, device);
                        onCompleteAndCheckToNotify(stopwatch);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Parser error: ", e);
                        moveToUnreachableIPs(ip);
                        onCompleteAndCheckToNotify(stopwatch);
                    }
                },
                error -> {
                    Log.d(TAG, "Volley error: ", error);
                    moveToUnreachableIPs(ip);
                    onCompleteAndCheckToNotify(stopwatch);
                });

        // The tag lets cancelAll(this) in shutdown and doStopScan drop only this scanner's
        // requests. Caching is off so every probe goes to the network.
        request.setShouldCache(false);
        request.setRetryPolicy(mDefaultRetryPolicy);
        request.setTag(this);

        mRequestQueue.add(request);
    }

    private void moveToReachableIPs(InetAddress ip, UPnPDevice device)
    {
        // Removes the IP from whichever other set holds it. The IP ends up in the reachable map
        // if any set still held it.
        if (!mUnreachableIPs.contains(ip) && !mDiscoveringIPs.contains(ip) && !mPendingIPs.contains(ip)
                && !mReachableIPs.containsKey(ip))
            return;
        if (mUnreachableIPs.remove(ip) || mDiscoveringIPs.remove(ip) || mPendingIPs.remove(ip))
            mReachableIPs.put(ip, device);
        else
            mReachableIPs.put(ip, device);
    }

    private void moveToUnreachableIPs(InetAddress ip)
    {
        // Pending takes priority: if addIP queued the address again during the probe, it is
        // removed from the other collections but stays pending. An address held nowhere is
        // ignored.
        if (mPendingIPs.contains(ip))
        {
            // already queued again: drop it from the other sets and keep it pending
            if (!mDiscoveringIPs.remove(ip) && mReachableIPs.remove(ip) == null)
                mUnreachableIPs.remove(ip);
            return;
        }

        if (!mReachableIPs.containsKey(ip) && !mDiscoveringIPs.contains(ip) && !mUnreachableIPs.contains(ip))
            return;
        if (mReachableIPs.remove(ip) != null || mDiscoveringIPs.remove(ip))
            mUnreachableIPs.add(ip);
        else
            mUnreachableIPs.add(ip);
    }

    /**
     * Each completed request bumps the counter. Listeners are notified only when all requests are
     * done, or when at least NOTIFY_INTERVAL_MS has passed since the scan started or since the
     * last interim call.
     */
    private void onCompleteAndCheckToNotify(Stopwatch stopwatch)
    {
        ++mNumCompleteRequests;

        // True once every request of this scan has completed. For example, with 5 requests the
        // fifth completion sends the final call, while a third completion arriving after 3.2 s
        // sends an interim call with endOfScan false.
        boolean foundDevices = mNumRequests == mNumCompleteRequests;
        long runTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        if (runTime < NOTIFY_INTERVAL_MS && !foundDevices) return;

        // reset also stops the watch, so the final branch leaves it stopped and the interim branch
        // has to start it again.
        stopwatch.reset();

        if (foundDevices)
        {
            mNumRequests = 0;
            mNumCompleteRequests = 0;

            mIsDiscovering = false;
            Stream.of(mScanListeners).forEach(l -> l.onIpCamerasDiscovered(true, mReachableIPs.values()));
        }
        else
        {
            Stream.of(mScanListeners).forEach(l -> l.onIpCamerasDiscovered(false, mReachableIPs.values()));
            stopwatch.start();
        }
    }

    public interface ScanListener
    {
        /**
         * endOfScan is false for interim calls. devices is the live values view of the reachable
         * map, so it changes as later probes complete.
         */
        void onIpCamerasDiscovered(boolean endOfScan, Collection<UPnPDevice> devices);
    }
}
