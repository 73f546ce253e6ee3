/*
 * Arms a single wake-up alarm aimed at this receiver, which on firing only hands off to
 * NotificationHelper.showNotification. Because each Register call replaces the pending alarm, the
 * reminder fires only after a full day with no further call.
 */
package com.yx.general;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The come-back reminder: a day after the game was last started, a notification asks the player
 * back.
 */
public class AbsAlarmReceiver extends BroadcastReceiver {

    /**
     * Sets the one-shot alarm a day ahead. The PendingIntent is updated, not added, so each start
     * of the game pushes the one alarm back.
     */
    public static void Register(Context context) {
        Intent intent = new Intent(context, AbsAlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts on the wall clock and wakes the device; set() is inexact, so the alarm
        // comes at or after the one-day mark.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showNotification(context);
    }
}
