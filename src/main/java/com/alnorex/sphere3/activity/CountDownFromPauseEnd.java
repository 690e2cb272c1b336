/*
 * Runs on the UI thread when the pause count-down ends. It writes 00:00 into the timer text,
 * recreates the activity's sound pool and loads the alert sample into it. It then registers
 * CountDownFromPauseAlert, which plays that sample once loading completes.
 */
package com.alnorex.sphere3.activity;

import android.widget.TextView;

import com.alnorex.sphere3.R;

/**
 * End-of-count step: shows 00:00 and plays the alert.
 */
class CountDownFromPauseEnd implements Runnable {
    final CountDownFromPause timer;

    CountDownFromPauseEnd(CountDownFromPause timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        ((TextView) timer.activity.findViewById(R.id.txt_count_down_timer))
                .setText(String.format("%02d:%02d", Integer.valueOf(0), Integer.valueOf(0)));
        // A fresh pool is created before loading, so the listener below is set on the pool that
        // loads the alert.
        timer.activity.createSoundPool();
        // load returns the sample id that the listener later passes to play.
        int load = timer.activity.soundPool.load(timer.activity.mContext, R.raw.ariel, 1);
        // Play the alert once it has finished loading
        timer.activity.soundPool.setOnLoadCompleteListener(new CountDownFromPauseAlert(this, load));
    }
}
