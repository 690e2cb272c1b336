/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report to a
 * timestamped text file in the folder from FileUtils.createFileDirForLogs. It then hands the
 * exception to whichever default handler was installed before. init must run before the crash it
 * should record, and each call wraps the handler current at that moment. The report holds the
 * process name, the crash time and a stack trace.
 */
package com.alnorex.sphere3.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CrashLogCatcher {

    public static final String TAG = CrashLogCatcher.class.getSimpleName();
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_SSS", Locale.ENGLISH);

    public static void init(final Context context) {
        // Captured before replacement so the wrapper can forward to it; without forwarding, the
        // platform's normal crash handling would not run.
        final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    Date curDate = new Date(System.currentTimeMillis());
                    // The name carries the crash time down to milliseconds, so separate crashes
                    // normally get separate files.
                    String logFileName = "crash_" + LOG_DATE_FORMAT.format(curDate) + ".txt";
                    String processName = getCurProcessName(context);
                    StringBuilder builder = new StringBuilder();
                    builder.append(processName + "\n");
                    builder.append("Uncaught exception at ");

                    builder.append(curDate);
                    builder.append("\n");
                    // When a cause exists, only the cause's trace is written, not the outer
                    // exception's.
                    if (throwable.getCause() != null) {
                        builder.append(ExceptionUtils.getStackTrace(throwable.getCause()));
                    } else {
                        builder.append(ExceptionUtils.getStackTrace(throwable));
                    }
                    writeLog(logFileName, builder.toString());
                    currentHandler.uncaughtException(thread, throwable);
                } catch (Exception e) {
                    Log.e(TAG, "init: ", e);
                }
            }
        });
    }

    /**
     * Finds the process name by matching this process's pid against the running app processes; an
     * empty string comes back when nothing matches or the lookup fails.
     */
    private static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfos.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurProcessName: ", e);
        }
        return "";
    }

    private static void writeLog(String name, String str) {
        File docDir = FileUtils.createFileDirForLogs();
        File filePath = new File(docDir,name);
        String logPath = filePath.getPath();
        Log.e(TAG, "########################## writeLog: filePath:" + logPath);
        // An existing file of the same name is removed so the new report replaces it rather than
        // adding to it.
        if (filePath.exists()) {
            filePath.delete();
        }
        FileOutputStream orch = null;

        try {
            filePath.createNewFile();
            orch = new FileOutputStream(filePath, false);
            orch.write(str.getBytes());
            orch.flush();

        } catch (Exception writeError) {
            Log.e(TAG, "########################## writeLog: filePath [" + logPath + "] :", writeError);
        }

        // Closed outside the try so the stream is released even after a failed write.
        if(orch != null) {
            try {
                orch.close();
            } catch (IOException closeError) {
                Log.e(TAG, "########################## writeLog: filePath [" + logPath + "] :", closeError);
            }
        }

    }
}
