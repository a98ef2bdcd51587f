/*
 * Runs the app's first start once under Robolectric with native graphics and reports the results
 * instead of asserting them. The provider is filled through TestDevice before MainActivity starts.
 * Afterwards the test reads the PrioritySettings rows from the database and every alarm held by
 * the shadow AlarmManager. It then walks the window's view tree for visible text and renders the
 * same decor view into a PNG file.
 */
package com.seldetro.callyourmother;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.PrioritySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (see the README): the device stand-in holds a few contacts,
 * calls and texts, the user has allowed notifications, and MainActivity is launched. Prints what the
 * main screen shows and saves a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Must come first, because the contact, call and text inserts below go to the providers
        // this registers.
        TestDevice.register();
        // Numbers use different formats on purpose, so the output shows how the app matches them
        // against the call and SMS logs below. For example, the call log writes Mom's number as
        // 15550100001.
        TestDevice.addContact(1, "Mom", "+1 (555) 010-0001");
        TestDevice.addContact(2, "Dad", "555-010-0002", "555-010-0022");
        TestDevice.addContact(3, "Sam Lee", "555 010 0003");
        TestDevice.addCall("15550100001", 2);
        // This text goes to Dad's second number, which addContact stores as a work number.
        TestDevice.addText("5550100022", 9);
        TestDevice.addCall("5550100003", 30);
        // commit writes synchronously, so the flag is set before MainActivity reads it. Without
        // the flag, StartTest shows that only the refresh alarm is scheduled.
        PreferenceManager.getDefaultSharedPreferences(TestDevice.context()).edit()
                .putBoolean("pref_allow_push_notifications", true).commit();

        MainActivity main = TestDevice.startMain();

        System.out.println("== Priorities saved");
        for (PrioritySettings priority : new Select().from(PrioritySettings.class).<PrioritySettings>execute()) {
            System.out.println(priority.name + ": good " + priority.good + " days, meh " + priority.meh + " days");
        }
        System.out.println("== Alarms scheduled");
        AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Each alarm's PendingIntent keeps the Intent it wraps, and the target service is read
        // from that Intent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // getShortClassName drops the package prefix when the class lies inside the package.
            // The interval is in milliseconds, so a daily repeat of 86400000 prints as 1440
            // minutes, and a one-shot alarm with interval 0 prints no repeat.
            System.out.println(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
                    + " at " + new Date(alarm.triggerAtTime)
                    + (alarm.interval > 0 ? ", every " + alarm.interval / 60000 + " minutes" : ""));
        }
        System.out.println("== Main screen (" + main.getTitle() + ")");
        // Starting at the decor view also covers the action bar, so its title is printed too.
        printTexts(main.getWindow().getDecorView());

        View screen = main.getWindow().getDecorView();
        // setup() has already laid the window out, so it has a size; createBitmap throws on a zero
        // width or height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture saved to target/main-screen.png");
    }

    /**
     * Prints depth first, parents before children. A view that is INVISIBLE or GONE hides its
     * whole subtree. Empty TextViews are skipped, and buttons print their labels because they are
     * TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
