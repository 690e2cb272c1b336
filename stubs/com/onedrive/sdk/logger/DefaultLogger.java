// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Logs the local drive's requests to logcat at the Debug level.
package com.onedrive.sdk.logger;

import android.util.Log;

public class DefaultLogger {

    private static final String TAG = "OneDrive";
    private LoggerLevel mLevel = LoggerLevel.Error;

    public void setLoggingLevel(LoggerLevel level) {
        mLevel = level;
    }

    public void logDebug(String message) {
        if (mLevel == LoggerLevel.Debug) {
            Log.d(TAG, message);
        }
    }
}
