package com.alnorex.sphere3.activity;

import android.media.SoundPool;

class CameraScreenActivity$3$1$1 implements SoundPool.OnLoadCompleteListener {
    final CameraScreenActivity$3$1 runnable;
    final int alertId;

    CameraScreenActivity$3$1$1(CameraScreenActivity$3$1 runnable, int alertId) {
        this.runnable = runnable;
        this.alertId = alertId;
    }

    @Override
    public void onLoadComplete(SoundPool soundpool, int sampleId, int status) {
        // Full volume on both channels, priority 0, no loop (0), normal rate 1.0.
        soundpool.play(alertId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
}
