/*
 * Schedules the app's two AlarmManager wake-ups. One is an exact one-shot alarm that starts
 * ReminderService at a time of day set in preferences. The other is an inexact repeating alarm
 * that starts RefreshService to sync contact data. Frequencies are read from SharedPreferences as
 * millisecond counts stored in strings. adjustAlarmFrequency stores a new frequency and then
 * reschedules through enableReminder, and the reminder path reads and rewrites the "alarm_time"
 * preference.
 */
package com.seldetro.callyourmother.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.seldetro.callyourmother.servicesreceivers.RefreshService;
import com.seldetro.callyourmother.servicesreceivers.ReminderService;

import java.util.Calendar;

public class Alarms {

    /**
     * Schedules only when the push-notification preference is true, which defaults to false; when
     * it is false, this does nothing and leaves any alarm already set in place.
     */
    public static void enableReminder(Context c, SharedPreferences preferences, boolean changedAlarm) {
        boolean sendNotifications = preferences.getBoolean("pref_allow_push_notifications", false);
        if (sendNotifications) {
            scheduleNotificationAlarm(c, preferences, changedAlarm);
        }
    }

    public static void scheduleNotificationAlarm(Context c, SharedPreferences sharedPreferences, boolean changedAlarm) {
        Intent i = new Intent(c, ReminderService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT produces the same PendingIntent on every call,
        // so each setExact below replaces the reminder set before it instead of adding a second
        // one.
        PendingIntent pi = PendingIntent.getService(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(c.getSystemService( Context.ALARM_SERVICE ));

        // Defaults give 17:30.
        int hour = sharedPreferences.getInt("pref_notification_hour", 17);
        int minute = sharedPreferences.getInt("pref_notification_minute", 30);
        // Frequency is stored as a string of milliseconds; the default is one day, 86,400,000.
        long frequency = Long.parseLong(sharedPreferences.getString("pref_notification_frequency", "" + AlarmManager.INTERVAL_DAY));

        // Today's date at the chosen hour and minute; seconds and milliseconds are left from the
        // current time. This is also the fallback when no "alarm_time" has been stored yet.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        long mAlarmTime = sharedPreferences.getLong("alarm_time", calendar.getTimeInMillis());

        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(mAlarmTime);

        // A changed setting restarts from today's time of day, e.g. 17:30 today plus a one-day
        // frequency fires at 17:30 tomorrow, whatever the stored time was.
        if (changedAlarm) {

            // Add frequency to alarm time.
            mAlarmTime = calendar.getTimeInMillis() + frequency;

        } else {

            // Add frequency to the alarm time until it is no longer in the past.
            while (mAlarmTime < System.currentTimeMillis()) {
                // E.g. a stored time 2.5 days ago with a one-day frequency takes three steps and
                // lands half a day ahead.
                mAlarmTime += frequency;
            }
        }

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, mAlarmTime, pi);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // What is stored is today's hour:minute plus one frequency, not mAlarmTime, and commit
        // writes it synchronously before returning.
        editor.putLong("alarm_time", calendar.getTimeInMillis() + frequency);
        editor.commit();

        // The time shown in the toast is the same value just stored, not necessarily the time
        // passed to setExact.
        alarm.setTimeInMillis(calendar.getTimeInMillis() + frequency);

        if (changedAlarm) {
            Toast.makeText(c, "Next possible notification: " + alarm.getTime(), Toast.LENGTH_LONG).show();
        }

    }

    /** Schedule an inexact repeating alarm for contact data sync, starting now. */
    public static void scheduleRefreshAlarm(Context c, SharedPreferences sharedPreferences) {
        Intent i = new Intent(c, RefreshService.class);
        // Request code 0 here targets RefreshService, so this PendingIntent is distinct from the
        // reminder's and neither alarm replaces the other.
        PendingIntent pi = PendingIntent.getService(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)(c.getSystemService( Context.ALARM_SERVICE ));

        // The default is 6 hours, 21,600,000 ms; the cast widens 1000 first, so the product is
        // computed in long. A non-numeric stored string makes parseLong throw
        // NumberFormatException.
        long frequency = Long.parseLong(sharedPreferences.getString("pref_contact_sync_frequency", "" + (long)1000*60*60*6));

        // The first trigger is now, and the system may shift later repeats to batch them with
        // other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), frequency, pi);
    }

    // Frequency is in milliseconds.
    public static void adjustAlarmFrequency(Context c, long frequency) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Stored as a string because the scheduling code reads it back with getString and
        // Long.parseLong.
        editor.putString("pref_notification_frequency", "" + frequency);
        editor.commit();
        // Passing true reschedules from today's notification time plus the new frequency, and only
        // when notifications are allowed.
        enableReminder(c, mPrefs, true);
    }

}
