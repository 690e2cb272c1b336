/*
 * A Runnable that does nothing when run; it holds the activity passed to it.
 */
package com.alnorex.sphere3.activity;

class NoOpRunnable implements Runnable {
    final CameraScreenActivity activity;

    NoOpRunnable(CameraScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
