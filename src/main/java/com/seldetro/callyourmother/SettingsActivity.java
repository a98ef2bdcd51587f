package com.seldetro.callyourmother;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.seldetro.callyourmother.frags.SettingsFragment;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends Activity {

    /**
     * This screen, used by SettingsFragment when it reschedules the reminder.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

}
