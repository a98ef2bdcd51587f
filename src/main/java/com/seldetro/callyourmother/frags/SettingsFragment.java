/*
 * Builds the settings screen from the preferences XML and attaches one shared click listener and
 * one shared change listener to five preferences that it looks up by key. Every click and every
 * change is logged as an analytics event with the preference title. A click on the
 * notification-time entry opens a time picker that stores the chosen hour and minute, then
 * reschedules the reminder. A change to the frequency preference, whose key matches a string
 * resource, is parsed as a long and passed to Alarms.
 */
package com.seldetro.callyourmother.frags;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TimePicker;

import com.amplitude.api.Amplitude;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.SettingsActivity;
import com.seldetro.callyourmother.utils.Alarms;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML has to be inflated before getPreferences runs, because findPreference only finds
        // preferences that have already been added to the hierarchy.
        addPreferencesFromResource(R.xml.preferences);

        // One listener instance serves all five preferences, so it tells them apart by key rather
        // than by object.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Amplitude.getInstance().logEvent("Preference Clicked: " + preference.getTitle().toString());

                // The chosen time is stored as the two ints Alarms reads, then the reminder is
                // rescheduled to it.
                if (preference.getKey().equals("pref_notification_time")) {
                    final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                    new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            prefs.edit().putInt("pref_notification_hour", hourOfDay)
                                    .putInt("pref_notification_minute", minute).commit();
                            Alarms.enableReminder(SettingsActivity.context, prefs, true);
                        }
                    }, prefs.getInt("pref_notification_hour", 17), prefs.getInt("pref_notification_minute", 30), false).show();
                }

                // Returning false means the click is not treated as handled, so the preference's
                // own click behaviour, such as toggling or opening its dialog, still runs after
                // the logging.
                return false;
            }
        };

        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Amplitude.getInstance().logEvent("Preference Changed: " + preference.getTitle().toString());

                // Do things if needed for specific changing preferences
                if (preference.getKey().equals(getResources().getString(R.string.pref_title_notification_frequency_key))) {
                    String frequencyString = (String)newValue;
                    // A ListPreference passes its value as a String, so an entry value of "7"
                    // becomes 7L here; a value that is not a number makes parseLong throw
                    // NumberFormatException.
                    long freq = Long.parseLong(frequencyString);
                    Alarms.adjustAlarmFrequency(SettingsActivity.context, freq);
                }

                // Return true to update the state of the Preference with the new value
                return true;
            }
        };

        // The listeners are attached only here, after inflation, so any preference not in the
        // returned list gets neither logging nor special handling.
        setListeners(getPreferences(), clickListener, changeListener);
    }

    /**
     * @return ArrayList containing the main user-controllable preferences
     */
    private ArrayList<Preference> getPreferences() {

        // Each key must exist in the preferences XML, because setListeners calls methods on every
        // element and a missing key yields null.
        ArrayList<Preference> preferenceList = new ArrayList<>();
        preferenceList.add( getPreferenceManager().findPreference("pref_allow_push_notifications") );
        preferenceList.add( getPreferenceManager().findPreference("pref_notification_time") );
        preferenceList.add( getPreferenceManager().findPreference("pref_notification_frequency") );

        preferenceList.add( getPreferenceManager().findPreference("pref_key_contact_sync_settings"));
        preferenceList.add( getPreferenceManager().findPreference("pref_contact_sync_frequency"));

        return preferenceList;
    }

    /**
     * Assign the preference listener events to the preferences
     */
    private void setListeners(ArrayList<Preference> preferences, Preference.OnPreferenceClickListener clickListener, Preference.OnPreferenceChangeListener changeListener) {
        // The same pair of listener objects is set on every preference in the list.
        for (Preference preference : preferences) {
            preference.setOnPreferenceClickListener(clickListener);
            preference.setOnPreferenceChangeListener(changeListener);
        }
    }
}
