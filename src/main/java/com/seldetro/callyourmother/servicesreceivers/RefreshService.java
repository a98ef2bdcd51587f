/*
 * Runs ContactData.refreshContactData on the IntentService worker thread, once for each intent it
 * is started with.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.app.IntentService;
import android.content.Intent;

import com.seldetro.callyourmother.utils.ContactData;

/**
 * Refreshes the contact data in the background
 */
public class RefreshService extends IntentService {

    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ContactData.refreshContactData(this);
    }
}
