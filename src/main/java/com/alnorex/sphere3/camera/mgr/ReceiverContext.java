/*
 * Wraps one BroadcastReceiver and its Context, and tracks registration in a flag so repeated
 * register or unregister calls are ignored instead of reaching the Context. This matters for
 * unregister, since Context.unregisterReceiver throws for a receiver that is not registered.
 */
package com.alnorex.sphere3.camera.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public class ReceiverContext
{
    private Context mContext;
    private BroadcastReceiver mReceiver;

    private boolean mIsRegistered;

    public ReceiverContext(Context context, BroadcastReceiver receiver)
    {
        mContext = context;
        mReceiver = receiver;
    }

    public void register(IntentFilter filter, Handler handler)
    {
        if (mIsRegistered) return;

        // The null permission lets any sender deliver, and onReceive runs on the handler's thread.
        mContext.registerReceiver(mReceiver, filter, null, handler);
        mIsRegistered = true;
    }

    public void register(IntentFilter filter)
    {
        if (mIsRegistered) return;

        mContext.registerReceiver(mReceiver, filter);
        mIsRegistered = true;
    }

    public void unregister()
    {
        if (!mIsRegistered) return;

        mContext.unregisterReceiver(mReceiver);
        mIsRegistered = false;
    }

    public boolean isRegistered()
    {
        return mIsRegistered;
    }
}
