/*
 * Handles the Text button of the reminder notification. It opens the stored sms URI with
 * ACTION_VIEW in a new task, logs an analytics event, and cancels the notification.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amplitude.api.Amplitude;

public class TextActionReceiver extends BroadcastReceiver {

    /**
     * This must match the extra name that ReminderNotification.buildNotification uses for
     * textIntent.
     */
    private static String TextUri = "TextUri";

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra(TextUri);

        if(uri.length() > 0) {
            Intent text = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The context of a broadcast receiver is not an activity, so the activity has to be
            // started in a new task.
            text.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(text);

            Amplitude.getInstance().logEvent("Clicked Text in Notification");
        }

        // The notification is cancelled even when the URI is empty and nothing was opened.
        ReminderNotification.cancel(context);

    }
}
