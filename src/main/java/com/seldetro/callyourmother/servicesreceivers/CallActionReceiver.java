/*
 * Handles the Call button of the reminder notification. It reads the URI string that
 * ReminderNotification stored, opens the dialer with it, logs an analytics event, and then cancels
 * the notification.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amplitude.api.Amplitude;

public class CallActionReceiver extends BroadcastReceiver {

    /**
     * This must match the extra name that ReminderNotification.buildNotification uses for
     * callIntent.
     */
    private static String CallUri = "CallUri";

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra(CallUri);

        if(uri.length() > 0) {
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            // The context of a broadcast receiver is not an activity, so the activity has to be
            // started in a new task.
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);

            Amplitude.getInstance().logEvent("Clicked Call in Notification");
        }

        // The notification is cancelled even when the URI is empty and no dialer was opened.
        ReminderNotification.cancel(context);

    }
}
