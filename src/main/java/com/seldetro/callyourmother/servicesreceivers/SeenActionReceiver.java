/*
 * Handles the Seen action of the reminder notification. It finds the saved contact whose ID came
 * with the intent, records today's day value as its last other contact, saves the row, logs an
 * analytics event, and cancels the notification.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amplitude.api.Amplitude;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.utils.ContactData;

import java.util.List;

public class SeenActionReceiver extends BroadcastReceiver {

    private static String ContactId = "Contact_ID";

    @Override
    public void onReceive(Context context, Intent intent) {

        // -1 marks a missing extra; in that case the method returns early and the notification
        // stays up.
        long id = intent.getLongExtra(ContactId, -1);

        if(id != -1) {
            List<CYMContact> contacts = ContactData.getAllContacts();
            // This is a linear scan over all saved contacts, and it stops at the first one with a
            // matching ID.
            for(CYMContact contact : contacts) {
                if(contact.contactID == id) {
                    // The current time is turned into the same day value that the other
                    // last-contact columns use, then written to the database.
                    contact.lastOther = ContactData.getDays(System.currentTimeMillis());
                    contact.save();
                    break;
                }
            }

            Amplitude.getInstance().logEvent("Clicked Seen in Notification");
        } else {
            return;
        }

        ReminderNotification.cancel(context);

    }
}
