/*
 * Runs a daily check and posts a backup reminder notification when nothing in the stored state
 * looks recent. scheduleAlarm registers a repeating broadcast with the START_ALARM action, made
 * explicit to CheckBackupsAndroidO on Android O and later. onReceive then reads timestamps from a
 * private preference file. A reminder is shown only when LAST_BACKUP is not within the last seven
 * days, LAST_DATE (or the install time when LAST_DATE is absent) is not either, and NEVER_AGAIN is
 * not true. Showing a reminder writes LAST_DATE, which holds off the next one for seven days.
 */
package com.rennetix.android.phonebook.transfer.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import startup.AppInitializer;

import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.activity.StartActivity;

import app.transfer.EventPoster;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CheckBackups extends BroadcastReceiver {

    /**
     * Per-instance scratch calendar that onReceive moves to the start of today.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Also used as the name of the SharedPreferences file that onReceive reads and writes.
     */
    public static String NOTIFICATION_ACTION = "com.rennetix.android.BACKUP_NOTIFICATIONS";

    public static HashSet<String> seenDates;

    /**
     * RTC_WAKEUP with the current time as the trigger fires the first broadcast at once, then
     * about every INTERVAL_DAY (24 h) of wall-clock time, waking the device. Calling this again
     * with an equal intent and request code 0 replaces the earlier alarm rather than adding one.
     */
    public static void scheduleAlarm(Context context) {
        Log.i("CheckBackups", "SetAlarm!");
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.rennetix.android.phonebook.transfer.START_ALARM");
        // From Android O, implicit broadcasts are mostly not delivered to manifest receivers, so
        // the component is set explicitly here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("CheckBackupsAndroidO", "CheckBackupsAndroidOImplicit");
            intent.setClass(context, CheckBackupsAndroidO.class);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                                                                 intent, PendingIntent.FLAG_IMMUTABLE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                                  System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
                                  pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in the whole check is caught and logged at the end, so none leaves the
        // receiver.
        try {
            AppInitializer.initialize(context);

            if (seenDates == null) {
                seenDates = new HashSet<>();
            }

            Log.i("CheckBackups", "OnReceive!!");

            Date now = new Date();
            calendar.setTime(now);
            // set(...) does not reset milliseconds. Example: at 14:30:12.345, from becomes
            // 00:00:00.345 that day and calendar then holds 00:00:00.345 the next day.
            calendar.set(calendar.get(calendar.YEAR),
                         calendar.get(calendar.MONTH),
                         calendar.get(calendar.DATE), 0, 0, 0);
            //from 00:00:00
            Date from = calendar.getTime();
            calendar.add(calendar.DATE, +1);

            // Each flag, once true, blocks the reminder: new_backup for a recent LAST_BACKUP,
            // verified for a recent LAST_DATE or install, never_check for the opt-out.
            boolean verified = false, new_backup = false;
            boolean never_check = false;
            // The preference file is named after NOTIFICATION_ACTION.
            SharedPreferences prefs = context
                    .getSharedPreferences(NOTIFICATION_ACTION, Context.MODE_PRIVATE);
            if (prefs != null) {
                Log.i("CheckBackups", "prefs != null");
                if (prefs.contains("LAST_BACKUP")) {
                    Log.i("CheckBackups", "contains(LAST_BACKUP)");
                    long last_date = prefs.getLong("LAST_BACKUP",
                                                   System.currentTimeMillis());
                    Log.i("CheckBackups", "LAST_BACKUP: " + new Date(last_date));
                    // Recent means at most seven days old: INTERVAL_DAY * 7 is 604,800,000 ms, so
                    // a LAST_BACKUP exactly seven days old still sets new_backup and one a
                    // millisecond older does not. A future timestamp also counts as recent.
                    if ((last_date + AlarmManager.INTERVAL_DAY * 7) >= System.currentTimeMillis())
                        new_backup = true;
                }
                Log.i("CheckBackups", "new_backup: " + new_backup);
                // LAST_DATE is written when a reminder is shown below, so one reminder suppresses
                // further ones for seven days.
                if (prefs.contains("LAST_DATE")) {
                    Log.i("CheckBackups", "contains(LAST_DATE)");
                    long last_date = prefs.getLong("LAST_DATE",
                                                   System.currentTimeMillis());
                    Log.i("CheckBackups", "LAST_DATE: " + new Date(last_date));
                    if ((last_date + AlarmManager.INTERVAL_DAY * 7) >= System.currentTimeMillis())
                        verified = true;
                } else {
                    // Before any reminder has been stored, the install time is used instead,
                    // giving a fresh install seven days without a reminder. Installed three days
                    // ago gives verified true; ten days ago leaves it false.
                    Log.i("CheckBackups", "!contains(LAST_DATE)");
                    try {
                        PackageManager packageManager = context
                                .getPackageManager();
                        // The package name is fixed rather than taken from the context, so the
                        // lookup succeeds only when that package is installed; otherwise the
                        // exception is logged and verified stays false.
                        PackageInfo packageInfo = packageManager
                                .getPackageInfo(
                                        "com.rennetix.android.phonebook.transfer",
                                        0);
                        long firstInstallTime = packageInfo.firstInstallTime;
                        Log.i("CheckBackups",
                              "installed: " + new Date(firstInstallTime));
                        if ((firstInstallTime + AlarmManager.INTERVAL_DAY * 7) >= System
                                .currentTimeMillis()) {
                            verified = true;
                        }
                    } catch (Exception e) {
                        Log.e("CheckBackups", "package not found!");
                    }
                }
                Log.i("CheckBackups", "verified: " + verified);
                Log.i("CheckBackups", "current: " + new Date());
                // check if the user turned the reminder off
                if (prefs.contains("NEVER_AGAIN"))
                    never_check = prefs.getBoolean("NEVER_AGAIN", false);
            }

            Log.i("AAAA", "prefs: " + prefs);
            Log.i("AAAA", "verified: " + verified);
            Log.i("AAAA", "never_check: " + never_check);

            // The reminder is shown only when all three flags are false.
            if (!verified && !never_check && !new_backup) {
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "BACKUP_CHANNEL_ID";
                // Notification channels exist only from Android O. Creating a channel with an id
                // that already exists does not change its importance, so running this on every
                // reminder keeps the first settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = "Move Contacts Backup Alarm Channel";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(channelId,
                                                                           name, importance);
                    try {
                        mNotificationManager.createNotificationChannel(mChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int notificationId = 1011;
                // LAST_DATE is committed synchronously before the notification is built, so it is
                // stored even if building or posting fails in the try below.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("LAST_DATE", System.currentTimeMillis());
                editor.commit();

                // Tapping opens StartActivity in a fresh task (CLEAR_TASK together with NEW_TASK)
                // with SHOW_BACKUPS set to true.
                Intent notificationIntent = new Intent(context,
                                                       StartActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra("SHOW_BACKUPS", true);

                // notificationId doubles as the request code, and FLAG_UPDATE_CURRENT puts the new
                // extras into a matching PendingIntent that already exists.
                PendingIntent contentIntent = PendingIntent
                        .getActivity(context, notificationId,
                                     notificationIntent,
                                     PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    Bitmap icon = BitmapFactory.decodeResource(
                            context.getResources(), R.mipmap.ic_launcher);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
                    mBuilder.setColor(ContextCompat.getColor(context, R.color.brand_primary));
                    mBuilder.setSmallIcon(R.mipmap.ic_rater);
                    mBuilder.setLargeIcon(icon);
                    mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
                    mBuilder.setContentTitle(context.getText(R.string.backups));
                    mBuilder.setContentText(context.getText(R.string.birthdays_today_short));
                    mBuilder.setAutoCancel(true);
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    // Durations in ms alternate off and on, starting with a wait: wait 1 s,
                    // vibrate 1 s, wait 1 s, vibrate 1 s, wait 1 s.
                    mBuilder.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(context.getText(R.string.birthdays_today));
                    mBuilder.setStyle(style);
                    mBuilder.setContentIntent(contentIntent);

                    Notification notification = mBuilder.build();
                    // The tag together with id 1011 identifies the notification, so a reminder
                    // still on screen is replaced rather than a second one added.
                    mNotificationManager.notify("com.rennetix.android.phonebook.transfer.backups",
                                                notificationId, notification);

                    EventPoster.postMessage(context, context.getString(R.string.ga_category_notification),
                                            context.getString(R.string.ga_action_backup));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            Log.e("CheckBackups", "e: " + e.getMessage());
        }
    }
}
