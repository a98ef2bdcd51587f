/*
 * Builds, posts and cancels the app's single reminder notification. notify receives overdue
 * contacts from ReminderService and posts only if the push-notification preference is on, which
 * defaults to off. For one contact it shows four detail lines and adds Call, Text and Seen
 * actions, each of which sends a broadcast to a matching receiver. For several contacts it lists
 * only their names and adds no actions. Every post and cancel uses the same tag and ID, so a new
 * reminder replaces the old one and the receivers' cancel calls remove it.
 */
package com.seldetro.callyourmother.servicesreceivers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.seldetro.callyourmother.MainActivity;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.utils.Utils;

import java.util.ArrayList;

public class ReminderNotification {

	/**
	 * The unique identifier for this type of notification.
	 */
	private static final String NOTIFICATION_TAG = "Reminder";


	/**
	 * An empty list makes this method return without posting anything.
	 */
	public static void notify(final Context context, ArrayList<CYMContact> whoToNotify) {

        // Only notify when the user allows push notifications
        if(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_allow_push_notifications", false)) {

            final Resources res = context.getResources();

		    // This image is used as the notification's large icon (thumbnail).
		    final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_no_background);

		    if(whoToNotify.size() > 0) {
                ArrayList<SpannableStringBuilder> notificationItems = new ArrayList<SpannableStringBuilder>();

                final String ticker = res.getString(R.string.prompt_contact_ticker);


                // A single contact gets detailed lines and action buttons; several contacts get
                // one name line each.
                if(whoToNotify.size() == 1) {

                    SpannableStringBuilder name = new SpannableStringBuilder();
                    SpannableStringBuilder priority = new SpannableStringBuilder();
                    SpannableStringBuilder lastCall = new SpannableStringBuilder();
                    SpannableStringBuilder lastText = new SpannableStringBuilder();

                    // Each line starts with four spaces, and buildNotification adds four more, so
                    // in this case every inbox line is indented by eight spaces.
                    name.append("    " + whoToNotify.get(0).contactName);
                    priority.append("    Priority level: " + whoToNotify.get(0).priority);
                    lastCall.append("    Your last call: " + Utils.lastContactedText(whoToNotify.get(0).lastCall));
                    lastText.append("    Your last text: " + Utils.lastContactedText(whoToNotify.get(0).lastText));

                    // The span covers the whole builder, from 0 to length, with flags 0, so the
                    // entire line is drawn in white.
                    name.setSpan(new ForegroundColorSpan(Color.WHITE),
                            0, name.length(), 0);
                    priority.setSpan(new ForegroundColorSpan(Color.WHITE),
                            0, priority.length(), 0);
                    lastCall.setSpan(new ForegroundColorSpan(Color.WHITE),
                            0, lastCall.length(), 0);
                    lastText.setSpan(new ForegroundColorSpan(Color.WHITE),
                            0, lastText.length(), 0);

                    notificationItems.add(name);
                    notificationItems.add(priority);
                    notificationItems.add(lastCall);
                    notificationItems.add(lastText);

                    // The count is joined with the noun before formatting, so one contact passes
                    // "1 friend" to the template.
                    String title = res.getString(R.string.notification_title_template, whoToNotify.size() + " friend");
                    String text = res.getString(R.string.notification_placeholder_singular_template, whoToNotify.get(0).contactName);
                    // The contact is passed so that buildNotification can attach the action
                    // buttons for this person.
                    buildNotification(context, res, picture, ticker, title, text, notificationItems, whoToNotify.get(0));

                } else {

                    for (CYMContact contact : whoToNotify) {
                        SpannableStringBuilder name = new SpannableStringBuilder();
                        name.append(contact.contactName);
                        name.setSpan(new ForegroundColorSpan(Color.WHITE),
                                0, name.length(), 0);
                        notificationItems.add(name);
                    }

                    // With three contacts, for example, the template receives "3 friends".
                    String title = res.getString(R.string.notification_title_template, whoToNotify.size() + " friends");
                    String text = res.getString(R.string.notification_placeholder_multiple_template, whoToNotify.size());
                    // Passing null as the contact makes buildNotification skip the action buttons.
                    buildNotification(context, res, picture, ticker, title, text, notificationItems, null);

                }


            }

        }
        
    }

    /**
     * Build and send off the notification
     */
    private static void buildNotification(Context context, Resources res, Bitmap picture, String ticker,
                                          String title, String text, ArrayList<SpannableStringBuilder> notificationItems, CYMContact contact) {
        // Tapping the body opens MainActivity, and auto-cancel removes the notification when it is
        // tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title) // Title for notification
                .setContentText(text) // Message for notification
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setTicker(ticker)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        final NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
        for(SpannableStringBuilder info: notificationItems) {
            // A fresh four-space prefix is prepended to each item, and the item's white span is
            // kept.
            notificationStyle.addLine(new SpannableStringBuilder("    ").append(info));
        }

        notificationStyle.setBigContentTitle(title);


        builder.setStyle(notificationStyle);

        //Add the action buttons
        if(contact != null && contact.primaryNumber != null) {

            String CallUri_put = "tel: " + contact.primaryNumber;
            String TextUri_put = "sms: " + contact.primaryNumber;

            Intent callIntent = new Intent(context, CallActionReceiver.class);
            // The extra keys here must equal the static key fields read by CallActionReceiver,
            // TextActionReceiver and SeenActionReceiver.
            callIntent.putExtra("CallUri", CallUri_put);

            Intent textIntent = new Intent(context, TextActionReceiver.class);
            textIntent.putExtra("TextUri", TextUri_put);

            Intent seenIntent = new Intent(context, SeenActionReceiver.class);
            seenIntent.putExtra("Contact_ID", contact.contactID);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
            // the buttons always carry the current contact's number and ID, not those from an
            // earlier reminder.
            builder.addAction(R.drawable.ic_call_notification, res.getString(R.string.action_call),
                    PendingIntent.getBroadcast(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_text_notification, res.getString(R.string.action_text),
                            PendingIntent.getBroadcast(context, 1, textIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_in_person, res.getString(R.string.action_elsewhere),
                            PendingIntent.getBroadcast(context, 2, seenIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        }

        // This resolves to the private notify(Context, Notification) overload, not to the public
        // method that takes a contact list.
        notify(context, builder.build());
    }


    /**
     * Holiday Dates notification
     */
    private static void buildHolidayNotification(Context context, Bitmap picture, String ticker,
                                          String title, String text) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title) // Title for notification
                .setContentText(text) // Message for notification
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setTicker(ticker)
                .setAutoCancel(true);

        notify(context, builder.build());
    }
    
    

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
		
    	PreferenceManager.getDefaultSharedPreferences(context);
    		
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 5 and above the notification is posted under the tag with ID 0; on older APIs the
        // tag's hashCode is used as the ID instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }

    }

    /**
     * Cancel the reminder notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This mirrors the branch in notify, so the cancel reaches the same slot that was posted
        // on the same API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
