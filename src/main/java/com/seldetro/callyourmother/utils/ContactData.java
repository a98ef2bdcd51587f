/*
 * Computes how long ago each saved contact was last reached and turns that into a status code. It
 * reads the phone's call log and SMS provider, and the saved contacts, numbers and priority tiers
 * through ActiveAndroid queries. For each contact, refreshContactData takes the smallest day count
 * across all of the contact's numbers. getStatus then grades those counts against the thresholds
 * of the contact's priority tier. The value 999 means no record, and it is both the starting point
 * for minimums and what the lookups return when nothing is found. RefreshContactData runs the same
 * refresh on a background thread while a progress dialog is shown.
 */
package com.seldetro.callyourmother.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.Telephony;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.MainActivity;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.models.PrioritySettings;

import java.util.List;

public class ContactData {

    /**
     * 86,400,000 ms, which fits in an int; day counts divide by it, so partial days are dropped.
     */
    private static int dayInMillis = 1000 * 60 * 60 * 24;

    /**
     * Rewrites lastCall, lastText and status on every saved contact and saves each one, then
     * returns the same list with the changes applied. A contact with no numbers keeps 999 for both
     * counts.
     */
    public static List<CYMContact> refreshContactData(final Context context) {

        List<CYMContact> savedContacts = getAllContacts();

        for (CYMContact contact : savedContacts) {

            List<ContactNumber> allContactNumbers = getAllNumbersForContact(contact);

            int minCallDays = 999;
            int minTextDays = 999;

            for (ContactNumber contactNum : allContactNumbers) {

                String num = contactNum.number;

                int callDays = getCalls(num, context); // Days since last call.
                int textDays = getTexts(num, context); // Days since last text.

                if (callDays < minCallDays) {
                    minCallDays = callDays;
                }
                if (textDays < minTextDays) {
                    minTextDays = textDays;
                }
            }

            // lastOther is not recomputed here; the stored value is passed into the status check
            // unchanged.
            int otherDays = contact.lastOther; // Get days since last general interaction.
            contact.status = getStatus(contact.priority, minCallDays, minTextDays, otherDays);
            contact.lastCall = minCallDays;
            contact.lastText = minTextDays;

            contact.save();

        }

        return savedContacts;

    }

    public static int getCalls(String num, Context context) {
        int callDays = 999;
        String mCallSelectionClause = CallLog.Calls.NUMBER + "= ?";
        String[] mSelectionArgs = {num};
        // The sort clause orders newest first and limits the result to a single row, so only the
        // most recent call to this exact number string is read.
        Cursor callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, mCallSelectionClause, mSelectionArgs, CallLog.Calls.DATE + " DESC LIMIT 1");

        if ((callCursor != null) && (callCursor.getCount() > 0) ) {
            callCursor.moveToFirst();
            long callDate = Long.parseLong(callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DATE)));
            long present = System.currentTimeMillis();
            // Integer division truncates, e.g. a call 36 hours ago gives 1 day.
            callDays = (int) ((present - callDate)/dayInMillis);
        }

        if (callCursor != null) {
            // Closed on both the found and not-found paths.
            callCursor.close(); // MUST close it
        }

        return callDays;
    }

    public static int getTexts(String num, Context context) {
        int textDays = 999;
        ContentResolver contentResolver = context.getContentResolver();
        // Matches the SMS address column exactly against num, newest message first, one row only.
        Cursor textCursor = contentResolver.query(Telephony.Sms.CONTENT_URI, null, "address= ?", new String[]{num}, Telephony.Sms.DATE + " DESC LIMIT 1");

        if ((textCursor != null) && (textCursor.getCount() > 0)) {
            textCursor.moveToFirst();
            long textDate = Long.parseLong(textCursor.getString(textCursor.getColumnIndex(Telephony.Sms.DATE)));
            textDays = getDays(textDate);
        }

        if (textCursor != null) {
            textCursor.close(); // MUST close it
        }

        return textDays;
    }

    public static int getDays(long date) {
        long present = System.currentTimeMillis();
        return (int) ((present - date)/dayInMillis);
    }

    /**
     * Returns 1, 2 or 3. The first tier whose name equals priority (case-sensitive) supplies the
     * good and meh day limits. Example: good 3, meh 7, with call 5, text 999 and other 2 gives 1,
     * because other is within 3. Call 5 with both others at 999 gives 2. A value counts only if it
     * is zero or more.
     */
    public static int getStatus(String priority, int lastCall, int lastText, int lastOther) {

        List<PrioritySettings> savedPriorities = new Select().from(PrioritySettings.class).execute();

        // Thresholds used if the priority is not found.
        int good = 0;
        // With both limits at 0, only a contact reached today (a count of exactly 0) is rated 1,
        // and nothing can be rated 2.
        int meh = 0;

        for ( int i = 0; i<savedPriorities.size(); i++) {
            if (priority.equals(savedPriorities.get(i).name)) {
                good = savedPriorities.get(i).good;
                meh = savedPriorities.get(i).meh;
                break;
            }
        }

        int status;
        // If any of the three contact types have a value within good time frame, mark as good;
        // else if any are within meh, mark caution. Else red.
        if ((lastCall <= good && lastCall >= 0) || (lastText <= good && lastText >= 0) || (lastOther <= good && lastOther >= 0)) {
            status = 1;
        } else if ((lastCall <= meh && lastCall >= 0) || (lastText <= meh && lastText >= 0) || (lastOther <= meh && lastOther >= 0)){
            status = 2;
        } else {
            status = 3;
        }

        return status;

    }

    /**
     * ActiveAndroid select of numbers whose Owner_ID column equals the contact's contactID.
     */
    public static List<ContactNumber> getAllNumbersForContact(CYMContact contact) {
        return new Select()
                .from(ContactNumber.class)
                .where("Owner_ID = ?", contact.contactID)
                .orderBy("Owner_Name ASC")
                .execute();
    }

    public static List<ContactNumber> getAllNumbers() {
        return new Select()
                .from(ContactNumber.class)
                .execute();
    }

    public static List<CYMContact> getAllContacts() {
        return new Select()
                .from(CYMContact.class)
                .orderBy("Contact_Name ASC")
                .execute();
    }

    // Get details on a saved CYMContact.
    // Use in fragments, activities, and services.
    public static CYMContact getContact(String num) {

        // Get id for contact based on the number, as listed in contact numbers table
        List<ContactNumber> contactNumber =  new Select()
                .from(ContactNumber.class)
                .where("Number = ?", num)
                .limit("1")
                .execute();

        // Get the owner's Contact_ID.
        Long id = contactNumber.get(0).ownerID;

        // Load all the saved details for that contact.
        List<CYMContact> contact =  new Select()
                .from(CYMContact.class)
                .where("Contact_ID = ?", id)
                .execute();

        return contact.get(0);

    }

    /**
     * Recomputes every saved contact, not only the one matching key.
     */
    public static void sawContact(String key, long id, Context context) {

        new Select()
                .from(CYMContact.class)
                .where("Contact_Key = ?", key)
                .execute();

        refreshContactData(context);
    }

    /**
     * A non-static inner class, so it can only be constructed through an instance of ContactData.
     * The dialog is built in the constructor from the static MainActivity.context.
     */
    public class RefreshContactData extends AsyncTask<Void, Void, List<CYMContact>> {

        ProgressDialog dialog;

        public RefreshContactData() {
            dialog = new ProgressDialog(MainActivity.context);
        }

        //run before operation
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // during the refresh.
            dialog.setMessage("Gathering your buddies' information...");
            dialog.show();
        }

        @Override
        protected List<CYMContact> doInBackground(Void... params) {
            // Runs off the UI thread; all provider queries and database saves happen here.
            return refreshContactData(MainActivity.context);
        }


        @Override
        protected void onPostExecute(List<CYMContact> contacts) {
            super.onPostExecute(contacts);

            // Dismisses only if still showing, so a dialog already closed is left alone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

}
