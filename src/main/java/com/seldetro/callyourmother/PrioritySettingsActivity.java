package com.seldetro.callyourmother;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.seldetro.callyourmother.frags.PrioritySettingsFragment;

/**
 * Hosts PrioritySettingsFragment; its action bar item creates a new priority.
 */
public class PrioritySettingsActivity extends Activity {

    private static final String PRIORITIES_TAG = "priorities";

    /**
     * This screen, used by PrioritySettingsFragment for its toasts.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrioritySettingsFragment(), PRIORITIES_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.priority_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_priority) {
            ((PrioritySettingsFragment) getFragmentManager().findFragmentByTag(PRIORITIES_TAG)).createNewPriority();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
