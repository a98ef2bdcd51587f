package com.seldetro.callyourmother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.utils.ContactData;
import com.seldetro.callyourmother.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestDevice.register();
        TestDevice.addContact(1, "Mom", "+1 (555) 010-0001");
        TestDevice.addContact(2, "Dad", "555-010-0002", "555-010-0022");
        TestDevice.addContact(3, "Molly", new String[0]);
        TestDevice.addCall("15550100001", 10);
        TestDevice.addText("5550100002", 9);
        TestDevice.addCall("5550100022", 10);
        TestDevice.addCall("5550100022", 2);
        main = TestDevice.startMain();
    }

    @Test
    public void addContactFromMenuSavesItAndListsIt() {
        ShadowActivity.IntentForResult request = openAdd();
        Activity add = search(request, "mo");
        ListView results = add.findViewById(R.id.search_results_lv);
        assertEquals("only device contacts with a number", 1, results.getCount());

        results.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mom", ((TextView) dialog.findViewById(R.id.add_dialog_et)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.add_dialog_spinner)).setSelection(1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(add.isFinishing());
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getBooleanExtra("RETURNING_CONTACT", false));
        CYMContact mom = contacts().get(0);
        assertEquals("Mom Medium 15550100001 call 10 text 999 other 999 status 2", describe(mom));
        assertEquals(1, ContactData.getAllNumbersForContact(mom).size());

        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), result);
        TestDevice.idle();
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Mom", list().getExpandableListAdapter().getGroup(0));
        assertEquals(View.GONE, main.findViewById(R.id.no_contacts_textview).getVisibility());
    }

    @Test
    public void severalNumbersSaveTheChosenPrimaryAndAllNumbers() {
        Activity add = search(openAdd(), "dad");
        ((ListView) add.findViewById(R.id.search_results_lv)).performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        Spinner numbers = choose.findViewById(R.id.choose_primary_dialog_spinner);
        for (int i = 0; i < numbers.getCount(); i++) {
            if (numbers.getItemAtPosition(i).equals("Work (5550100022)")) {
                numbers.setSelection(i);
            }
        }
        click(choose, DialogInterface.BUTTON_POSITIVE);

        assertTrue(add.isFinishing());
        CYMContact dad = contacts().get(0);
        assertEquals("smallest days over the numbers",
                "Dad High 5550100022 call 2 text 9 other 999 status 1", describe(dad));
        assertEquals(2, ContactData.getAllNumbersForContact(dad).size());
    }

    @Test
    public void alreadyMonitoredOrEmptySearchIsRefused() {
        Activity add = search(openAdd(), "");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) add.findViewById(R.id.search_results_lv)).getAdapter());

        new ContactNumber(9, "key9", "Old Mom", "15550100001", "Home").save();
        add = search(openAdd(), "mom");
        ((ListView) add.findViewById(R.id.search_results_lv)).performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("You're already monitoring that contact!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, contacts().size());
    }

    @Test
    public void listShowsContactsTipOnceAndPullRefreshes() throws Exception {
        saveDad("High");
        new CYMContact(1, "key1", "Mom", "15550100001", "High", 999, 999, 999, 1).save();
        new ContactNumber(1, "key1", "Mom", "15550100001", "Mobile").save();
        main = TestDevice.startMain();

        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        assertEquals("Dad", adapter.getGroup(0));
        assertEquals("start recomputes from the call log and SMS", 0xFF2E7D32, statusColor(adapter, 0));
        assertEquals(0xFFC62828, statusColor(adapter, 1));
        View child = adapter.getChildView(0, 0, true, null, list());
        assertEquals("Priority: High", text(child, R.id.contact_priority_tv));
        assertEquals("Last call: 2 days", text(child, R.id.contact_last_call_tv));
        assertEquals("Last text: 1 week", text(child, R.id.contact_last_text_tv));
        assertEquals("Last seen: ~No data", text(child, R.id.contact_last_seen_tv));

        list().expandGroup(0);
        assertEquals(main.getString(R.string.edit_tip), ShadowToast.getTextOfLatestToast());
        list().expandGroup(1);
        assertEquals(1, ShadowToast.shownToastCount());

        TestDevice.addText("15550100001", 0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
        TestDevice.idle();
        assertEquals(0xFF2E7D32, statusColor(list().getExpandableListAdapter(), 1));
        assertEquals(0, contacts().get(1).lastText);
    }

    @Test
    public void longPressEditsOrDeletesTheContact() {
        saveDad("High");
        new CYMContact(4, "key4", "Zoe", "5550100004", "High", 999, 999, 999, 3).save();
        new ContactNumber(4, "key4", "Zoe", "5550100004", "Mobile").save();
        main = TestDevice.startMain();
        list().expandGroup(0);
        list().expandGroup(1);

        // Rows: Dad, Dad's child, Zoe, Zoe's child.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zoe", text(edit.getWindow().getDecorView(), R.id.dialog_edit_contact_name_tv));
        assertEquals(View.GONE, edit.findViewById(R.id.dialog_edit_contact_number_spinner).getVisibility());

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        edit = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) edit.findViewById(R.id.dialog_edit_contact_priority_spinner)).setSelection(2);
        Spinner numbers = edit.findViewById(R.id.dialog_edit_contact_number_spinner);
        numbers.setSelection(numbers.getItemAtPosition(0).toString().contains("0022") ? 1 : 0);
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dad Low 5550100002 call 2 text 9 other 999 status 1", describe(contacts().get(0)));

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, contacts().size());
        assertEquals("[5550100004]", numbersSaved());
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Zoe", list().getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void sameNameContactsKeepTheirOwnGroups() {
        new CYMContact(4, "key4", "Dad", "5550100004", "High", 999, 999, 999, 3).save();
        saveDad("High");
        main = TestDevice.startMain();
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        long second = ((CYMContact) adapter.getChild(1, 0)).contactID;
        assertNotEquals(((CYMContact) adapter.getChild(0, 0)).contactID, second);

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(second, contacts().get(0).contactID);
    }

    @Test
    public void savedContactIsFoundByNumberAndRefreshedByKey() {
        saveDad("High");
        assertEquals("Dad", ContactData.getContact("5550100022").contactName);
        ContactData.sawContact("key2", 2, main);
        TestDevice.idle();
        assertEquals(2, contacts().get(0).lastCall);
    }

    @Test
    public void statusFollowsThePriorityDays() {
        Utils.setDefaultPrioritySettings(PreferenceManager.getDefaultSharedPreferences(main));
        assertEquals(1, ContactData.getStatus("High", 3, 999, 999));
        assertEquals(2, ContactData.getStatus("High", 4, 999, 999));
        assertEquals(2, ContactData.getStatus("High", 999, 7, 999));
        assertEquals(1, ContactData.getStatus("High", 999, 999, 0));
        assertEquals(3, ContactData.getStatus("High", 8, 999, 999));
        assertEquals("days below zero do not count", 3, ContactData.getStatus("High", -1, 999, 999));
        assertEquals("unknown priority: only today is good", 1, ContactData.getStatus("Gone", 0, 999, 999));
        assertEquals(3, ContactData.getStatus("Gone", 1, 999, 999));
    }

    private static void saveDad(String priority) {
        new CYMContact(2, "key2", "Dad", "5550100002", priority, 999, 999, 999, 3).save();
        new ContactNumber(2, "key2", "Dad", "5550100002", "Mobile").save();
        new ContactNumber(2, "key2", "Dad", "5550100022", "Work").save();
    }

    private ShadowActivity.IntentForResult openAdd() {
        shadowOf(main).clickMenuItem(R.id.action_add_contact);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static Activity search(ShadowActivity.IntentForResult request, String name) {
        Activity add = Robolectric.buildActivity(AddContactActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.search_field_et)).setText(name);
        add.findViewById(R.id.search_btn).performClick();
        TestDevice.idle();
        return add;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestDevice.idle();
    }

    private ExpandableListView list() {
        return main.findViewById(R.id.all_contacts_el);
    }

    private int statusColor(ExpandableListAdapter adapter, int group) {
        View view = adapter.getGroupView(group, false, null, list());
        return ((ColorDrawable) view.findViewById(R.id.contact_status_view).getBackground()).getColor();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<CYMContact> contacts() {
        return ContactData.getAllContacts();
    }

    private static String numbersSaved() {
        StringBuilder numbers = new StringBuilder();
        for (ContactNumber number : new Select().from(ContactNumber.class).<ContactNumber>execute()) {
            numbers.append(numbers.length() > 0 ? ", " : "").append(number.number);
        }
        return "[" + numbers + "]";
    }

    private static String describe(CYMContact c) {
        return c.contactName + " " + c.priority + " " + c.primaryNumber + " call " + c.lastCall + " text "
                + c.lastText + " other " + c.lastOther + " status " + c.status;
    }
}
