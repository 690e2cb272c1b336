/*
 * Drives the count-down started from a set time in CameraScreenActivity, sharing pauseTimerValue
 * with the pause timer. Ticks store the remaining milliseconds and post the mm:ss text. The finish
 * stores 0 and then, on the UI thread, shows 00:00, loads and plays the alert through a fresh
 * sound pool and CountDownFromSetTimeAlert, and returns the start/stop button to its stopped
 * state.
 */
package com.alnorex.sphere3.activity;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.alnorex.sphere3.R;

import java.util.concurrent.TimeUnit;

/**
 * Same count-down as the other timer. Finishing also resets the start/stop button to the record
 * icon and tags it "TimerStopped".
 */
class CountDownFromSetTime extends CountDownTimer {
    final CameraScreenActivity activity;

    CountDownFromSetTime(CameraScreenActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // Zero marks the count-down as finished.
        activity.pauseTimerValue = 0;
        // All view and sound-pool work runs inside one UI-thread task. The text, alert and button
        // therefore change in that order, after pauseTimerValue is already 0.
        activity.runOnUiThread(() -> {
            ((TextView) activity.findViewById(R.id.txt_count_down_timer))
                    .setText(String.format("%02d:%02d", Integer.valueOf(0), Integer.valueOf(0)));
            // A fresh pool is created before loading so the listener is set on the pool holding
            // the alert.
            activity.createSoundPool();
            int load = activity.soundPool.load(activity.mContext, R.raw.ariel, 1);
            // Play the alert once it has finished loading
            activity.soundPool.setOnLoadCompleteListener(new CountDownFromSetTimeAlert(this, load));
            // The background changes back to the record icon, so the button offers to start again.
            activity.mBtnStartStop.setBackground(activity.getDrawable(R.drawable.ic_white_record));
            // The tag records the button's state; any code reading it must match this exact
            // string.
            activity.mBtnStartStop.setTag("TimerStopped");
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Narrowed to int. Display example: 61000 ms is 1 minute, and 61 − 60 = 1 second, shown as
        // 01:01.
        activity.pauseTimerValue = (int) millisUntilFinished;
        // Show the remaining time as mm:ss
        activity.runOnUiThread(() -> ((TextView) activity.findViewById(R.id.txt_count_down_timer))
                .setText(String.format("%02d:%02d",
                        Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)),
                        Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))))));
    }
}
