/*
 * Runs each time the reminder alarm fires. It loads every saved contact, posts a notification for
 * those whose status is 3, and then schedules the next notification alarm through Alarms.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.utils.Alarms;

import java.util.ArrayList;
import java.util.List;

public class ReminderService extends IntentService {

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each call to whoToNotify runs the database query again and returns a new list.
        if(whoToNotify().size() > 0) {
            ReminderNotification.notify(this, whoToNotify());
        }

        // The next alarm is scheduled even when nobody is due, so the chain of reminders keeps
        // going.
        Alarms.scheduleNotificationAlarm(this, PreferenceManager.getDefaultSharedPreferences(this), false);
    }

    /**
     * Returns a raw ArrayList that holds only CYMContact objects; it is empty when no saved
     * contact has status 3.
     */
    public ArrayList whoToNotify() {

        List<CYMContact> savedContacts = new Select().from(CYMContact.class).execute();

        ArrayList<CYMContact> toContact = new ArrayList<CYMContact>();

        for(int i = 0 ; i < savedContacts.size(); i++) {
            // Status 3: contact is overdue
            if (savedContacts.get(i).status == 3) {
                toContact.add(savedContacts.get(i));
            }
        }

        return toContact;
    }
}
