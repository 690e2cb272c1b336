package com.alnorex.sphere3.callback;

public interface TimerCallback {
    /**
     * The timer value arrives as separate hour and minute integers.
     */
    void setTimerValues(int hour, int minute);
}
