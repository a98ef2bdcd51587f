package com.seldetro.callyourmother;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.seldetro.callyourmother.frags.AddContactFragment;

/**
 * Hosts AddContactFragment; finishes with RETURNING_CONTACT once a contact is saved.
 */
public class AddContactActivity extends Activity {

    /**
     * This screen, used by AddContactFragment for its toasts.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AddContactFragment())
                    .commit();
        }
    }

}
