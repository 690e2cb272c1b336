/*
 * Plays the alert once the sound pool reports loading done, using the id given at construction
 * rather than the callback's sampleId, whatever the load status.
 */
package com.alnorex.sphere3.activity;

import android.media.SoundPool;

class CountDownFromPauseAlert implements SoundPool.OnLoadCompleteListener {
    final CountDownFromPauseEnd runnable;
    final int alertId;

    CountDownFromPauseAlert(CountDownFromPauseEnd runnable, int alertId) {
        this.runnable = runnable;
        this.alertId = alertId;
    }

    @Override
    public void onLoadComplete(SoundPool soundpool, int sampleId, int status) {
        // Full volume on both channels, priority 0, no loop (0), normal rate 1.0.
        soundpool.play(alertId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
}
