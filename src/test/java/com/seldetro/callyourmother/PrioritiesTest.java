package com.seldetro.callyourmother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.PrioritySettings;
import com.seldetro.callyourmother.utils.Priorities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrioritiesTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestDevice.register();
        main = TestDevice.startMain();
        new CYMContact(1, "key1", "Kid", "5550100001", "High", 999, 999, 999, 3).save();
    }

    @Test
    public void priorityScreenEditsCreatesAndDeletes() {
        Activity screen = open();
        assertNotNull("welcome on the first visit", ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_welcome_title_tv));
        ListView list = screen.findViewById(R.id.settings_lv);
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("High 3 7 ", text(row, R.id.PrioritySettingsListHeader) + " " + text(row, R.id.good_days) + text(row, R.id.meh_days));

        edit(list, 0, "5", "");
        assertEquals("Priority settings updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("[High 5/7, Medium 8/14, Low 15/24]", saved());
        assertEquals("5 ", text(list.getAdapter().getView(0, null, list), R.id.good_days));

        create(screen, "Weekly", "7", "10");
        assertEquals("[High 5/7, Medium 8/14, Low 15/24, Weekly 7/10]", saved());
        assertEquals("[High, Medium, Low, Weekly]", Priorities.getPriorities().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("High", ((TextView) delete.findViewById(R.id.dialog_delete_priority_name_tv)).getText().toString());
        ((Spinner) delete.findViewById(R.id.dialog_delete_priority_spinner)).setSelection(1);
        ContactsTest.click(delete, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Medium 8/14, Low 15/24, Weekly 7/10]", saved());
        assertEquals("Low", ContactsTest.contacts().get(0).priority);

        open();
        assertNull("no welcome on later visits", ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_welcome_title_tv));
    }

    @Test
    public void listLaysOutWhileAnEditReloads() {
        ListView list = open().findViewById(R.id.settings_lv);
        layout(list, 800);
        List<Runnable> reload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        edit(list, 0, "5", "");
        list.layout(0, 0, 480, 700);
        reload.get(0).run();
        TestDevice.idle();
        layout(list, 800);
        assertEquals("5 ", text(list.getChildAt(0), R.id.good_days));
    }

    @Test
    public void badDaysNamesAndTheLastPriorityAreRefused() {
        Activity screen = open();
        ListView list = screen.findViewById(R.id.settings_lv);
        edit(list, 0, "8", "");
        assertEquals("Please enter valid days.", ShadowToast.getTextOfLatestToast());
        edit(list, 0, "", "0");
        assertEquals("Please enter valid days.", ShadowToast.getTextOfLatestToast());

        create(screen, "Weekly", "", "10");
        assertEquals("Please enter valid days.", ShadowToast.getTextOfLatestToast());
        create(screen, "", "1", "2");
        assertEquals("That name is no good.", ShadowToast.getTextOfLatestToast());
        create(screen, "mEDIUM", "1", "2");
        assertEquals("That name is no good.", ShadowToast.getTextOfLatestToast());
        assertEquals("[High 3/7, Medium 8/14, Low 15/24]", saved());

        List<PrioritySettings> rows = new Select().from(PrioritySettings.class).execute();
        rows.get(1).delete();
        rows.get(2).delete();
        list = open().findViewById(R.id.settings_lv);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(main.getString(R.string.cannot_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("[High 3/7]", saved());
    }

    private Activity open() {
        shadowOf(main).clickMenuItem(R.id.action_priority_settings);
        Activity screen = Robolectric.buildActivity(PrioritySettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestDevice.idle();
        return screen;
    }

    private static void edit(ListView list, int position, String good, String meh) {
        list.performItemClick(null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.good_days_et)).setText(good);
        ((EditText) dialog.findViewById(R.id.meh_days_et)).setText(meh);
        ContactsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void create(Activity screen, String name, String good, String meh) {
        shadowOf(screen).clickMenuItem(R.id.action_new_priority);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_priority_name_et)).setText(name);
        ((EditText) dialog.findViewById(R.id.new_priority_good_days_et)).setText(good);
        ((EditText) dialog.findViewById(R.id.new_priority_meh_days_et)).setText(meh);
        ContactsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void layout(ListView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    private static String saved() {
        StringBuilder names = new StringBuilder();
        for (PrioritySettings priority : new Select().from(PrioritySettings.class).<PrioritySettings>execute()) {
            names.append(names.length() > 0 ? ", " : "").append(priority.name).append(" ").append(priority.good).append("/").append(priority.meh);
        }
        return "[" + names + "]";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
