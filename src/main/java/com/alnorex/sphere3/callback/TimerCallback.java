package com.alnorex.sphere3.callback;

public interface TimerCallback {
    /**
     * The timer value arrives as separate minute and second integers.
     */
    void setTimerValues(int minutes, int seconds);
}
