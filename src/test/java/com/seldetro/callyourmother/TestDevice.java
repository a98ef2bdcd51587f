/*
 * Shared helpers that fill DeviceProvider and drive the app the way the launcher would. register()
 * has to run first in each test. It mounts the provider under the three authorities that
 * addContact, addCall and addText write to and that the app queries. It also makes AsyncTask work
 * run synchronously. startMain() then takes MainActivity through its start lifecycle and drains
 * the main looper, so everything the app posted while starting has run before the test looks.
 */
package com.seldetro.callyourmother;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import device.DeviceProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the device stand-in in place (contacts, call log, SMS) and starts the app as a user would.
 */
public final class TestDevice {

    /**
     * 86,400,000 ms; the 1000L literal keeps the whole product in long arithmetic.
     */
    static final long DAY = 1000L * 60 * 60 * 24;

    private TestDevice() {
    }

    /** Registers the device stand-in and runs the app's AsyncTasks in order, as they are started. */
    public static void register() {
        // These are the authorities of ContactsContract, CallLog.Calls and Telephony.Sms URIs, so
        // the app's own queries reach this provider.
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        // The executor runs each task on the caller's thread at once. Anything the task then posts
        // to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A device contact; its first number is a mobile one, the others work numbers. */
    public static void addContact(long id, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        // Uses the same "key" + id pattern that RemindersTest.saveContact uses for lookup keys.
        contact.put(ContactsContract.Contacts.LOOKUP_KEY, "key" + id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // Stored as the text "1" or "0", which matches the TEXT column DeviceProvider gives
        // has_phone_number.
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? "1" : "0");
        insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (int i = 0; i < numbers.length; i++) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.DATA, numbers[i]);
            // DATA and TYPE are the data1 and data2 columns of DeviceProvider's phones table.
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, i == 0
                    ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }

    public static void addCall(String number, int daysAgo) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        // daysAgo * DAY is computed as a long, so large day counts do not overflow int. The extra
        // minute means daysAgo 0 gives a time one minute ago rather than the present instant.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - daysAgo * DAY - 60000);
        insert(CallLog.Calls.CONTENT_URI, call);
    }

    public static void addText(String number, int daysAgo) {
        ContentValues text = new ContentValues();
        text.put(Telephony.Sms.ADDRESS, number);
        text.put(Telephony.Sms.DATE, System.currentTimeMillis() - daysAgo * DAY - 60000);
        insert(Telephony.Sms.CONTENT_URI, text);
    }

    private static void insert(Uri uri, ContentValues values) {
        // The URI's authority selects which registered provider receives the row.
        context().getContentResolver().insert(uri, values);
    }

    public static Context context() {
        // The application context, so system services fetched from it are the same ones the app
        // uses.
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and lets its posted work run. */
    public static MainActivity startMain() {
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        // In paused looper mode this runs every task already due on the main thread, including
        // ones posted while running. Tasks delayed into the future are left alone.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
