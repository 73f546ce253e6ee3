/*
 * Builds and posts the single reminder notification, and clears the app's notifications.
 * showNotification takes the title from the app's label and the small icon from its application
 * info, and wraps the package's launch intent in a PendingIntent for taps. From Android O on, it
 * creates the channel first, because a builder bound to a channel id posts nothing until that
 * channel exists.
 */
package com.yx.general;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class NotificationHelper {

    private static final String CHANNEL_ID = "reminder";
    /**
     * A fixed id means a new reminder replaces one still shown rather than stacking beside it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Posts the reminder: titled with the app's label, with the app's icon; tapping it opens the
     * app's launch activity and cancels it.
     */
    public static void showNotification(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = packageManager.getApplicationLabel(info);
        Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT lets a newer launch intent's extras overwrite those of an existing
        // PendingIntent with request code 0.
        PendingIntent pending = PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = getManager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so calling this on
            // every post keeps the channel named after the current app label.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(info.icon)
                .setContentTitle(label)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }

    /** Cancels every notification of the app. */
    public static void clearNotification(Context context) {
        getManager(context).cancelAll();
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
