/*
 * Pairs a generation counter with an in-progress flag so that pending work can be tagged with the
 * id current at its start and later told whether it has been discarded. A caller captures the id,
 * usually through captureInstanceIdThenInProgress, and on completion calls
 * checkInstanceIdThenDone. incInstanceIdToDiscardListeners makes every earlier id stale.
 */
package com.alnorex.decoder;

public class InstanceState {

    private int     mInstanceID    = 0;
    private boolean mIsInProgress  = false;


    public boolean isInProgress()
    {
        return mIsInProgress;
    }

    public int captureInstanceId()
    {
        return mInstanceID;
    }

    public boolean checkInstanceId(int instanceId)
    {
        return mInstanceID == instanceId;
    }

    public void makeInProgress()
    {
        mIsInProgress = true;
    }

    public void done()
    {
        mIsInProgress = false;
    }

    public int captureInstanceIdThenInProgress()
    {
        mIsInProgress = true;

        return mInstanceID;
    }

    public boolean checkInstanceIdThenDone(int instanceId)
    {
        // A stale id leaves the flag untouched, because the flag then belongs to newer work.
        if(!checkInstanceId(instanceId)) return false;

        done();

        return true;
    }

    public void incInstanceIdToDiscardListeners()
    {
        // Only equality is ever tested, so wraparound on overflow is harmless.
        mInstanceID++;
        mIsInProgress = false;
    }
}
