package com.rennetix.android.rate;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Receiver extends BroadcastReceiver{

    protected void openMarket(Context context, Intent intent, boolean fromAction){
        // The rated flag is stored before launching the store, so it stays set even if no app
        // handles the market link.
        RatePreferences.getInstance().edit(context).setRated(true);
        Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
        // NEW_TASK is required because a receiver's context is not an Activity.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // No app handles the market link: nothing to open.
        }
    }

    protected void markDismissed(Context context, Intent intent, boolean fromAction) {
        RatePreferences.getInstance().edit(context).setDismissed(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // getCategories() returns null when the intent has no categories.
        boolean fromAction = intent.getCategories() != null && intent.getCategories().contains("com.rennetix.android.apprater.FROM_ACTION");
        if (fromAction) {
            // Triggered from a notification action: collapse the shade and remove the notification
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            // Tag and id must match those the notification was posted with.
            manager.cancel("com.rennetix.android.apprater", 33);
        }
        if (action.equals("com.rennetix.android.apprater.NOTIFICATION_RATE")) {
            openMarket(context, intent, fromAction);
        } else if (action.equals("com.rennetix.android.apprater.NOTIFICATION_DISMISS")) {
            markDismissed(context, intent, fromAction);
        }
    }
}
