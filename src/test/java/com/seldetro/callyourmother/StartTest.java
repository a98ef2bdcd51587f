/*
 * Checks what MainActivity does when it starts against an empty provider and database. It must
 * save three default PrioritySettings rows and publish itself in MainActivity.context. It
 * schedules the refresh alarm with or without the notification flag, and the reminder alarm only
 * with it. It must show the empty-list text and open the right screen from each menu item.
 * priorities() and alarms() turn database and AlarmManager state into one string each, so a whole
 * list is checked in one assert.
 */
package com.seldetro.callyourmother;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.PrioritySettings;
import com.seldetro.callyourmother.servicesreceivers.RefreshService;
import com.seldetro.callyourmother.servicesreceivers.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the providers are registered again
        // before every test.
        TestDevice.register();
    }

    @Test
    public void startSeedsPrioritiesSchedulesAlarmsAndShowsEmptyList() {
        PreferenceManager.getDefaultSharedPreferences(TestDevice.context()).edit()
                .putBoolean("pref_allow_push_notifications", true).commit();
        MainActivity main = TestDevice.startMain();

        assertSame(main, MainActivity.context);
        // Each entry is name, good days and meh days, in the order the query returns the rows.
        assertEquals("[High 3/7, Medium 8/14, Low 15/24]", priorities());
        assertEquals("[" + RefreshService.class.getName() + ", " + ReminderService.class.getName() + "]", alarms());
        // No CYMContact rows exist yet, so the empty-list text is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_contacts_textview).getVisibility());

        ShadowActivity shadow = shadowOf(main);
        // Add contact is started for a result, so it is read with getNextStartedActivityForResult.
        // The two other items use the plain call. Each getNext call consumes the intent it
        // returns, so every check sees only the click just before it.
        shadow.clickMenuItem(R.id.action_add_contact);
        assertEquals(AddContactActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_priority_settings);
        assertEquals(PrioritySettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultsAreSeededOnceAndReminderWaitsForNotifications() {
        // A second start must not add a second set of defaults, so the list stays at three rows.
        TestDevice.startMain();
        TestDevice.startMain();

        assertEquals("[High 3/7, Medium 8/14, Low 15/24]", priorities());
        // No notification flag was written here, so only the refresh alarm is expected, and just
        // one after two starts.
        assertEquals("[" + RefreshService.class.getName() + "]", alarms());
    }

    private static String priorities() {
        List<String> names = new ArrayList<>();
        for (PrioritySettings priority : new Select().from(PrioritySettings.class).<PrioritySettings>execute()) {
            names.add(priority.name + " " + priority.good + "/" + priority.meh);
        }
        return names.toString();
    }

    private static String alarms() {
        List<String> services = new ArrayList<>();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) TestDevice.context().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            // The class of the service that the alarm's saved Intent targets identifies the alarm.
            services.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return services.toString();
    }
}
