/*
 * Re-registers the daily backup-check alarm through CheckBackups.scheduleAlarm when the
 * boot-completed broadcast arrives; any other action is only logged.
 */
package com.rennetix.android.phonebook.transfer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("CheckBackups", "AutoStart: " + intent);

        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i("CheckBackups", "AutoStart Enter!");
            // Alarms set through AlarmManager are cleared when the device restarts, so the
            // schedule is set again here.
            CheckBackups.scheduleAlarm(context);
        }

    }

}
