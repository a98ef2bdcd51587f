/*
 * Device stand-in: a phone's contacts, call log and SMS are not rebuilt here. Registered under
 * Robolectric for the authorities com.android.contacts, call_log and sms, this provider keeps the
 * rows inserted into it in an in-memory SQLite database and answers the app's queries
 * (ContactsContract's filter and phone URIs, CallLog.Calls, Telephony.Sms) with their selections
 * and sort orders.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class DeviceProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, has_phone_number TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)");
        return true;
    }

    /** content://com.android.contacts/contacts[/filter/name], .../data/phones, content://call_log/calls, content://sms */
    private static String table(Uri uri) {
        if (uri.getAuthority().equals("com.android.contacts")) {
            return uri.getPathSegments().get(0).equals("contacts") ? "contacts" : "phones";
        }
        return uri.getAuthority().equals("sms") ? "sms" : "calls";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(1).equals("filter")) {
            // Like the real filter: names with a word that starts with the term.
            selection = "display_name LIKE ? OR display_name LIKE ?";
            selectionArgs = new String[]{path.get(2) + "%", "% " + path.get(2) + "%"};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
