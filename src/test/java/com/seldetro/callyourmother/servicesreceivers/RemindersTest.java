/*
 * Tests the reminder and refresh alarms end to end. setUp starts the app with notifications
 * allowed, so MainActivity has already scheduled both alarms. A test finds an alarm by the service
 * class named in its PendingIntent and calls that service's onHandleIntent directly with the saved
 * Intent, instead of waiting for the alarm time. Contacts are written straight into the app's
 * database by saveContact, bypassing the device provider. The posted notification is read back
 * from the shadow NotificationManager, and times are compared within five seconds.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.seldetro.callyourmother.MainActivity;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.SettingsActivity;
import com.seldetro.callyourmother.TestDevice;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.utils.Alarms;
import com.seldetro.callyourmother.utils.ContactData;
import com.seldetro.callyourmother.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Copies TestDevice.DAY, which is package-private and so out of reach from this package.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;

    private Context context;
    private SharedPreferences preferences;
    private MainActivity main;

    @Before
    public void setUp() {
        TestDevice.register();
        context = TestDevice.context();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Written before startMain so that the reminder alarm exists when each test begins.
        preferences.edit().putBoolean("pref_allow_push_notifications", true).commit();
        main = TestDevice.startMain();
    }

    @Test
    public void settingsRescheduleTheReminderToTheChosenFrequencyAndTime() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the very intent the menu click started, and its
        // PreferenceFragment sits in android.R.id.content.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        Preference frequency = fragment.findPreference("pref_notification_frequency");
        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "604800000");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next possible notification: "));
        // The default 17:30 is expected today, plus one 7-day period.
        assertNear(todayAt(17, 30) + 7 * DAY, reminderAlarm().triggerAtTime);

        Preference time = fragment.findPreference("pref_notification_time");
        // The click opens a TimePickerDialog. Its positive button calls back with 8:15, which is
        // stored and applied while the 7-day frequency is kept.
        time.getOnPreferenceClickListener().onPreferenceClick(time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default of 0 makes a missing key fail instead of passing.
        assertEquals(8, preferences.getInt("pref_notification_hour", 0));
        assertEquals(15, preferences.getInt("pref_notification_minute", 0));
        assertNear(todayAt(8, 15) + 7 * DAY, reminderAlarm().triggerAtTime);
    }

    @Test
    public void reminderNotifiesOneOverdueContactWithWorkingButtons() throws Exception {
        // Status 3 counts as overdue and status 1 does not, so only Mom is listed.
        saveContact(1, "Mom", 3);
        saveContact(2, "Dad", 1);
        runReminder();

        Notification notification = notification();
        assertEquals("Get in touch with 1 friend", notification.extras.getString(Notification.EXTRA_TITLE));
        // With a single contact the lines give detail, including the indentation: 14 shows as a
        // last call of "~2 weeks" and 999 as "No data".
        assertEquals("[        Mom,         Priority level: High,         Your last call: ~2 weeks,         Your last text: No data]",
                Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // Running the service also schedules the next reminder after now.
        assertTrue(reminderAlarm().triggerAtTime > System.currentTimeMillis());

        Intent dial = press(notification.actions[0]);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The data is "tel: " with a space, followed by the saved primary number.
        assertEquals("tel: 5550100001", dial.getDataString());
        // Pressing an action also removes the notification, so the service runs again before the
        // next button is pressed.
        assertNull(notification());

        runReminder();
        Intent text = press(notification().actions[1]);
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("sms: 5550100001", text.getDataString());

        runReminder();
        press(notification().actions[2]);
        assertNull(notification());
        // The third action opens nothing checked here, but it clears the notification and leaves
        // lastOther at 0.
        assertEquals(0, ContactData.getAllContacts().get(1).lastOther);
    }

    @Test
    public void reminderListsSeveralOverdueContactsOnlyWhenAllowed() {
        saveContact(1, "Mom", 3);
        saveContact(2, "Dad", 3);
        // Status 2 is not listed either, so the count is two.
        saveContact(3, "Sam", 2);
        runReminder();
        Notification notification = notification();
        assertEquals("Get in touch with 2 friends", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[    Mom,     Dad]", Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // With several contacts the notification lists only names and has no action buttons.
        assertNull(notification.actions);

        // Removing the first notification makes the assertNull below depend on this run alone.
        ReminderNotification.cancel(context);
        preferences.edit().putBoolean("pref_allow_push_notifications", false).commit();
        Intent reminder = savedIntent(reminderAlarm().operation);
        alarmManager().cancel(reminderAlarm().operation);
        Robolectric.buildService(ReminderService.class, reminder).create().get().onHandleIntent(reminder);
        assertNull(notification());
        assertTrue("the next alarm is scheduled either way", reminderAlarm().triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void refreshAlarmRecomputesEveryContact() {
        saveContact(1, "Mom", 3);
        // The call is one day old and the text was sent today, so after the refresh lastCall is 1,
        // lastText is 0, and status drops from 3 to 1.
        TestDevice.addCall("5550100001", 1);
        TestDevice.addText("5550100001", 0);
        Intent refresh = savedIntent(alarm(RefreshService.class).operation);
        Robolectric.buildService(RefreshService.class, refresh).create().get().onHandleIntent(refresh);

        CYMContact mom = ContactData.getAllContacts().get(0);
        assertEquals("1 0 1", mom.lastCall + " " + mom.lastText + " " + mom.status);
    }

    @Test
    public void nextReminderTimeIsRoutineOrChanged() {
        long configured = todayAt(17, 30);
        // The stored time is two days behind the configured one, so routine scheduling has to step
        // it forward.
        preferences.edit().putLong("alarm_time", configured - 2 * DAY).commit();
        Alarms.scheduleNotificationAlarm(context, preferences, false);
        long expected = configured - 2 * DAY;
        // The test repeats the day-by-day stepping. At 20:00, for example, it goes from two days
        // ago to yesterday, then today, then tomorrow at 17:30. Before 17:30 it stops at today.
        while (expected < System.currentTimeMillis()) {
            expected += DAY;
        }
        assertEquals("routine: the stored time moved past now", expected, reminderAlarm().triggerAtTime);
        assertNear(configured + DAY, preferences.getLong("alarm_time", 0));

        preferences.edit().putString("pref_notification_frequency", "" + 14 * DAY).commit();
        // When the frequency has changed, the trigger is recomputed as the configured time plus
        // the new 14 days, not stepped from alarm_time.
        Alarms.scheduleNotificationAlarm(context, preferences, true);
        assertNear(configured + 14 * DAY, reminderAlarm().triggerAtTime);
    }

    @Test
    public void dayAndWeekTexts() {
        // The boundaries are: 0 gives "< 1 Day", 13 still gives "1 week", 14 gives "~2 weeks", and
        // 999 gives "No data".
        assertEquals("No data, < 1 Day, 1 day, 6 days, 1 week, ~2 weeks", Utils.lastContactedText(999) + ", "
                + Utils.lastContactedText(0) + ", " + Utils.lastContactedText(1) + ", " + Utils.lastContactedText(6) + ", "
                + Utils.lastContactedText(13) + ", " + Utils.lastContactedText(14));
        // Every result gets a "~" prefix, even "No data", and 0 already reads as "~1 day".
        assertEquals("~No data, ~1 day, ~6 days, ~1 week, ~3 weeks", Utils.lastSeenText(999) + ", " + Utils.lastSeenText(0)
                + ", " + Utils.lastSeenText(6) + ", " + Utils.lastSeenText(13) + ", " + Utils.lastSeenText(21));
    }

    private static CYMContact saveContact(long id, String name, int status) {
        // Builds a number from the id: id 1 gives 5550100001, which the dial and sms intents above
        // show.
        CYMContact contact = new CYMContact(id, "key" + id, name, "555010000" + id, "High", 14, 999, 999, status);
        contact.save();
        new ContactNumber(id, "key" + id, name, contact.primaryNumber, "Mobile").save();
        return contact;
    }

    private void runReminder() {
        // Throws NullPointerException if no reminder alarm is scheduled.
        Intent reminder = savedIntent(reminderAlarm().operation);
        Robolectric.buildService(ReminderService.class, reminder).create().get().onHandleIntent(reminder);
    }

    private static Intent press(Notification.Action action) throws PendingIntent.CanceledException {
        action.actionIntent.send();
        TestDevice.idle();
        // The actions start activities through the application; getNextStartedActivity returns
        // null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Notification notification() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The app posts under tag "Reminder" with id 0; null here means nothing is shown.
        return manager.getNotification("Reminder", 0);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        return alarm(ReminderService.class);
    }

    /**
     * Returns the first alarm whose Intent targets the service, or null when none does.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (savedIntent(alarm.operation).getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** The app reads the clock again, so its times may be a little later than the test's. */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(actual - expected) < 5000);
    }

    /**
     * Uses today in the default time zone; seconds and milliseconds keep the values of the current
     * moment.
     */
    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }
}
