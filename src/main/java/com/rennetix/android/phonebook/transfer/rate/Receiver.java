package com.rennetix.android.phonebook.transfer.rate;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import apprater.AppRater;

/**
 * Receiver that handles the rate and dismiss intents fired by the rating notification
 */
public class Receiver extends BroadcastReceiver {

    /**
     * Handle action when user declines a rate request
     */
    protected void onDismiss (Context context, Intent intent,
                              boolean fromAction) {
        // Only the declined flag is stored. This runs after any FROM_ACTION notification has
        // already been cancelled in onReceive.
        AppRater appRater = AppRater.getInstance();
        appRater.getSettings(context).setDeclined(true);
    }

    /**
     * Handle action when user attempts to rate the app
     */
    protected void onRate (Context context, Intent intent, boolean fromAction) {
        AppRater appRater = AppRater.getInstance();
        // The rated flag is stored before the store is opened, so it stays set even if
        // no app can open the store link.
        appRater.getSettings(context).setRated(true);

        Uri uri = Uri.parse(String.format("market://details?id=%s",
                                          context.getPackageName()));

        // A receiver's context is not an activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK
        // here.
        Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(uri)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            // No app can open the store link: nothing to open.
        }
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("RateReceiver", "action: " + action);
        // getCategories() returns null when no category was added, so it is null-checked before
        // contains.
        boolean fromAction = intent.getCategories() != null &&
                intent.getCategories()
                        .contains("com.rennetix.android.apprater.FROM_ACTION");

        if (fromAction) {
            // Cancel notification
            NotificationManager nm = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // cancel only removes a notification posted with this same tag and id.
            nm.cancel("com.rennetix.android.apprater", 33);
        }

        // Any other action is ignored.
        if (action.equals("com.rennetix.android.apprater.NOTIFICATION_RATE")) {
            onRate(context, intent, fromAction);
        } else if (action.equals("com.rennetix.android.apprater.NOTIFICATION_DISMISS")) {
            onDismiss(context, intent, fromAction);
        }
    }
}
