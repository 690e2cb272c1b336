/*
 * Counts events and, once at least one interval has passed since counting began, reports events
 * per time unit to a handler and restarts. Each watch call starts the stopwatch if it is idle,
 * increments the count, and only when the elapsed time reaches the interval computes the rate,
 * hands it to the QueryHandler and resets. watchLog sends the rate to a single LogHandler, which
 * formats it with MessageFormat and prints it at the chosen priority.
 */
package com.alnorex.decoder;

import android.util.Log;

import com.google.common.base.Stopwatch;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

public class RateMonitor {

    public static final String TAG = RateMonitor.class.getSimpleName();

    private long                mTimeInterval;
    private TimeUnit            mUnitOfTimeInterval;

    private Stopwatch           mStopwatch     = Stopwatch.createUnstarted();
    private int                 mNum           = 0;

    private LogHandler          mLogHandler;

    public RateMonitor() {
        this(1, TimeUnit.SECONDS);
    }

    public RateMonitor(long timeInterval, TimeUnit unit)
    {
        mTimeInterval = timeInterval;
        mUnitOfTimeInterval = unit;

        mLogHandler = new LogHandler();
    }

    public void watchLog(String tag, String fmt)
    {
        watchLog(Log.INFO, tag, fmt);
    }

    public void watchLog(int logPriority, String tag, String fmt)
    {
        mLogHandler.setLogFmt(logPriority, tag, fmt);

        // The shared LogHandler keeps only the latest tag and format, so different formats passed
        // to one monitor overwrite each other.
        watch(mLogHandler);
    }

    public void watch(QueryHandler handler)
    {
        if(!mStopwatch.isRunning()) mStopwatch.start();

        ++mNum;
        // Elapsed time is truncated to whole units, so with the 1-second default, 30 calls over
        // 1.4 s give an elapsed value of 1 and a rate of 30.0.
        long elapsedTime = mStopwatch.elapsed(mUnitOfTimeInterval);
        if(elapsedTime < mTimeInterval) return;

        double rate = (double)mNum / elapsedTime;

        handler.update(rate);

        resetAndContinue();
    }

    public void resetAndContinue()
    {
        reset();

        // Restarting at once makes the next interval begin at this report, not at the next watch
        // call.
        mStopwatch.start();
    }

    public void reset()
    {
        mStopwatch.reset();

        mNum = 0;
    }

    private static class LogHandler implements QueryHandler {

        private int     mLogPriority;
        private String  mTag;
        private String  mFmt;

        LogHandler() {}

        public void setLogFmt(int logPriority, String tag, String fmt)
        {
            mLogPriority    = logPriority;
            mTag            = tag;
            mFmt            = fmt;
        }

        @Override
        public void update(double rate)
        {
            // The rate fills argument {0} of the pattern, so "fps: {0}" with 30.0 prints "fps:
            // 30".
            String msg = MessageFormat.format(mFmt, rate);

            Log.println(mLogPriority, mTag, msg);
        }

    }

    public interface QueryHandler {

        void update(double rate);

    }

}
