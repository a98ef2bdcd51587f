/*
 * Helpers for the app's UI and data setup. They seed the default priority tiers once, fill
 * spinners with tier names or a contact's numbers, and turn day counts and alarm frequencies into
 * short display text. They also test today's date against two fixed dates and strip formatting
 * characters from phone numbers. The text formatters treat 999 as the no-data value that
 * ContactData uses.
 */
package com.seldetro.callyourmother.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.seldetro.callyourmother.CYMApplication;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.models.PrioritySettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Utils {

    public static void setDefaultPrioritySettings(SharedPreferences pref) {
        // The "settingsSet" flag is committed before the three tiers are saved, so the tiers are
        // seeded at most once per preferences file, even if a save fails.
        if (!pref.contains("settingsSet")) {

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("settingsSet", true);
            editor.commit();
            PrioritySettings high = new PrioritySettings("High", 3, 7);
            PrioritySettings medium = new PrioritySettings("Medium", 8, 14);
            PrioritySettings low = new PrioritySettings("Low", 15, 24);
            high.save();
            medium.save();
            low.save();
        }
    }

    public static void setPrioritySpinnerAdapter(Spinner prioritySpinner, Context context) {

        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(context, R.layout.priority_spinner_item, Priorities.getPriorities());
        priorityAdapter.setDropDownViewResource(R.layout.priority_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);

    }

    /**
     * Each entry reads "value (key)", e.g. key "123" with value "Mobile" shows "Mobile (123)".
     * HashMap key order is unspecified, so the order after reversal is not defined either.
     */
    public static void setChoosePrimaryNumberAdapter(Spinner choosePrimarySpinner, Context context, HashMap<String, String> numberMap) {

        Set<String> numbers = numberMap.keySet();

        List<String> typeNumber = new ArrayList<>();

        for (String number: numbers) {
            typeNumber.add(numberMap.get(number) + " (" + number + ")");
        }

        Collections.reverse(typeNumber);

        ArrayAdapter<String> choosePrimaryAdapter = new ArrayAdapter<>(context, R.layout.priority_spinner_item, typeNumber);
        choosePrimaryAdapter.setDropDownViewResource(R.layout.priority_spinner_dropdown_item); // TODO change to contact dropdown item.
        choosePrimarySpinner.setAdapter(choosePrimaryAdapter);

    }

    public static void setChoosePrimaryNumberAdapter(Spinner choosePrimarySpinner, Context context, List<ContactNumber> numbers) {

        List<String> typeNumber = new ArrayList<>();

        for (ContactNumber number: numbers) {
            typeNumber.add(number.type + " (" + number.number + ")");
        }

        // Reverses the list's order, so the last number in the list appears first.
        Collections.reverse(typeNumber);

        ArrayAdapter<String> choosePrimaryAdapter = new ArrayAdapter<>(context, R.layout.priority_spinner_item, typeNumber);
        choosePrimaryAdapter.setDropDownViewResource(R.layout.priority_spinner_dropdown_item); // TODO change to contact dropdown item.
        choosePrimarySpinner.setAdapter(choosePrimaryAdapter);

    }

    /**
     * Lists every tier except the one being deleted, to choose where its contacts go.
     */
    public static void setDeletePriorityAdapter(Spinner prioritySpinner, Context context, String toDelete) {

        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(context, R.layout.priority_spinner_item, Priorities.getRemainingPriorities(toDelete));
        priorityAdapter.setDropDownViewResource(R.layout.priority_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);

    }

    // Format "Last Contacted" dialogue showing how long since last contacted)
    public static String lastContactedText(int lastContactedDays) {
        String timeFrame;
        Log.d(CYMApplication.CYM_DEBUG, "Last contacted days: " + lastContactedDays);
        // Truncates: 13 days gives 1 week, 20 gives 2.
        int lastContactedWeeks = lastContactedDays/7;
        // Checked first, so 999 never reaches the weeks branches. A negative count gives 0 weeks
        // and falls through to "N days".
        if (lastContactedDays == 999) {
            timeFrame = "No data";
        } else if (lastContactedWeeks > 1) {
            timeFrame = "~" + lastContactedWeeks + " weeks"; // TODO: round up or down?
        } else if (lastContactedWeeks == 1) {
            timeFrame = lastContactedWeeks + " week"; // TODO: round up or down?
        } else if (lastContactedDays == 1) {
            timeFrame = lastContactedDays + " day";
        } else if (lastContactedDays == 0) {
            timeFrame = "< 1 Day";
        } else {
            timeFrame = lastContactedDays + " days";
        }

        return timeFrame;
    }

    // Format "Last Seen" dialogue showing how long since last seen)
    public static String lastSeenText(int lastSeenDays) {
        // Every result is prefixed with "~", including "~No data".
        String timeFrame;
        int lastSeenWeeks = lastSeenDays/7;
        if (lastSeenDays == 999) {
            timeFrame = "No data";
        } else if (lastSeenWeeks > 1) {
            timeFrame = lastSeenWeeks + " weeks"; // TODO: round up or down?
        } else if (lastSeenWeeks == 1) {
            timeFrame = lastSeenWeeks + " week"; // TODO: round up or down?
        } else if (lastSeenDays <= 1) {
            timeFrame = "1 day";
        } else {
            timeFrame = lastSeenDays + " days";
        }

        return "~" + timeFrame;
    }

    // Format "Next Alarm" dialogue showing how long until next alarm.
    public static String nextAlarmText(long frequency) {
        String nextAlarmString;
        // Truncates to whole days, so a 12-hour frequency shows "0 days" and 36 hours shows "1
        // day".
        int nextAlarm = (int)(frequency/AlarmManager.INTERVAL_DAY);
        if (nextAlarm == 14) {
            nextAlarmString = "2 weeks";
        } else if (nextAlarm == 7) {
            nextAlarmString = "1 week";
        } else if (nextAlarm == 1) {
            nextAlarmString = "1 day";
        } else {
            nextAlarmString = nextAlarm + " days";
        }

        return nextAlarmString;
    }

    public static boolean isHoliday() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, so the month values here are one less than the calendar
        // month number.
        return ((year == 2015 && month == 4 && day == 10) || (year == 2015 && month == 5 && day == 21));
    }

    /**
     * Returns "mom" or "dad" for the same two dates isHoliday checks, otherwise "none".
     */
    public static String getHoliday() {
        String holiday = "none";
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if (year == 2015 && month == 4 && day == 10) {
            holiday = "mom";
        } else if (year == 2015 && month == 5 && day == 21) {
            holiday = "dad";
        }

        return holiday;
    }

    /**
     * Removes letters, spaces and parentheses but keeps digits, '+', '-' and dots, e.g. "(12)
     * 34-5" becomes "1234-5".
     */
    public static String removeMiscCharacters(String number) {
        return number.replaceAll("[a-zA-Z]+", "")
                .replaceAll("[ ]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "");
    }

}
