/*
 * Builds the ongoing notification for screen recording, first making sure that its channel exists.
 */
package com.alnorex.sphere3.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.alnorex.sphere3.R;

public class NotificationUtils {

    /** Id of the recording notification, and the channel StartUpActivity creates. */
    private static final int NOTIFICATION_ID = 1337;
    private static final String CHANNEL_ID = "channelId";

    /**
     * The ongoing notification the screen-recording service shows while it runs in the
     * foreground, with the id to post it under.
     */
    public static Pair<Integer, Notification> getNotification(Context context) {
        // Channels exist only from Android 8.0. Creating a channel whose id already exists changes
        // nothing but its name, so repeated calls leave a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id is passed on every version, and releases before 8.0 ignore it. setOngoing
        // keeps the user from swiping the notification away while recording runs.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_white_record)
                .setContentTitle(context.getString(R.string.recording))
                .setOngoing(true)
                .build();
        return new Pair<>(NOTIFICATION_ID, notification);
    }
}
