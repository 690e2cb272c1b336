/*
 * Tracks an in-progress flag and a generation number. Callers capture the id when they start work
 * and compare it when the work completes. Incrementing the id makes every earlier captured id fail
 * that check.
 */
package com.alnorex.sphere3.camera.util;

public class RequestState {

    private int mInstanceID = 0;
    private boolean mIsInProgress = false;

    public boolean isInProgress() {
        return mIsInProgress;
    }

    public int captureInstanceId() {
        return mInstanceID;
    }

    public boolean checkInstanceId(int instanceId) {
        return (mInstanceID == instanceId);
    }

    public void makeInProgress() {
        mIsInProgress = true;
    }

    public void done() {
        mIsInProgress = false;
    }

    public int captureInstanceIdThenInProgress() {
        int instId = mInstanceID;
        mIsInProgress = true;

        return instId;
    }

    public boolean checkInstanceIdThenDone(int instanceId) {
        if(!checkInstanceId(instanceId)) return false;

        done();

        return true;
    }

    /**
     * With the id at 4, work that captured 3 is ignored. The progress flag is cleared as well.
     */
    public void incInstanceIdToDiscardListeners() {
        mInstanceID++;
        mIsInProgress = false;
    }
}
