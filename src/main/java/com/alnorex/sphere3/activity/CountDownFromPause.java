/*
 * Drives the pause count-down for CameraScreenActivity. Each tick stores the remaining
 * milliseconds in the activity's pauseTimerValue and posts the mm:ss text to the UI thread. The
 * finish stores 0 and posts CountDownFromPauseEnd, which shows the zero time and plays the alert.
 * The activity owns all this state; this class only writes to it.
 */
package com.alnorex.sphere3.activity;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.alnorex.sphere3.R;

import java.util.concurrent.TimeUnit;

/**
 * Count-down that mirrors its remaining time into pauseTimerValue. The two constructor values are
 * the total and the tick interval in milliseconds, as CountDownTimer takes them.
 */
class CountDownFromPause extends CountDownTimer {
    final CameraScreenActivity activity;

    CountDownFromPause(CameraScreenActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // Zero marks the count-down as finished.
        activity.pauseTimerValue = 0;
        // The finishing step is given this timer, and it reaches the activity through that
        // reference.
        activity.runOnUiThread(new CountDownFromPauseEnd(this));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Narrowed to int, so a count above Integer.MAX_VALUE milliseconds (about 24.8 days) would
        // wrap.
        activity.pauseTimerValue = (int) millisUntilFinished;
        // Show the remaining time as mm:ss
        activity.runOnUiThread(() -> ((TextView) activity.findViewById(R.id.txt_count_down_timer))
                .setText(String.format("%02d:%02d",
                        Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)),
                        Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))))));
    }
}
