/*
 * Robolectric tests that drive the backup reminder receiver, the boot receiver and the rating
 * notification through their Android entry points, then check the posted notifications, the saved
 * preferences and the scheduled alarms. checkBackups fires the reminder receiver directly.
 * finishTransfer runs a ReadWriteActivity until a sticky AddFinishedEvent reaches it. Both helpers
 * then return the matching active notification from posted, or null when none was posted. Several
 * tests call these helpers more than once, so each later step relies on preferences written by the
 * earlier ones.
 */
package com.rennetix.android.phonebook.transfer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.activity.ReadWriteActivity;
import com.rennetix.android.phonebook.transfer.activity.StartActivity;
import com.rennetix.android.phonebook.transfer.service.AddService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Locale;

import events.AddFinishedEvent;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndRatingTest {

    /**
     * One day in milliseconds (86,400,000); the tests express backup, reminder and install ages as
     * multiples of it.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Finds the active notification with this exact tag and id, or returns null; calling equals on
     * the tag argument keeps a notification that has no tag from throwing.
     */
    private StatusBarNotification posted(String tag, int id) {
        for (StatusBarNotification each : notifications.getActiveNotifications()) {
            if (tag.equals(each.getTag()) && each.getId() == id) {
                return each;
            }
        }
        return null;
    }

    /**
     * The receiver runs synchronously here, so a null result means it chose not to post the
     * reminder with tag backups and id 1011.
     */
    private StatusBarNotification checkBackups() {
        new CheckBackupsAndroidO().onReceive(app, new Intent("com.rennetix.android.phonebook.transfer.START_ALARM"));
        return posted("com.rennetix.android.phonebook.transfer.backups", 1011);
    }

    /**
     * Mode 0 is MODE_PRIVATE; the file name is taken from CheckBackups.NOTIFICATION_ACTION, so the
     * test reads the same preferences that the receiver writes.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(CheckBackups.NOTIFICATION_ACTION, 0);
    }

    @Test
    public void reminderIsPostedWhenNoBackupReminderOrInstallInAWeek() {
        // Taken before the receiver runs, so LAST_DATE must be at least this value; if LAST_DATE
        // were never written, the default of 0 would fail the check.
        long before = System.currentTimeMillis();
        Notification notification = checkBackups().getNotification();
        assertEquals("BACKUP_CHANNEL_ID", notification.getChannelId());
        assertEquals(app.getString(R.string.backups), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.birthdays_today_short), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow returns the Intent wrapped in the PendingIntent, so the test can check its
        // target activity and extras without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("SHOW_BACKUPS", false));
        assertTrue(prefs().getLong("LAST_DATE", 0) >= before);
    }

    @Test
    public void noReminderAfterRecentBackupReminderOrInstallOrWhenTurnedOff() {
        // Each pass clears the preferences and notifications, so only that pass's key can be what
        // holds the reminder back.
        long now = System.currentTimeMillis();
        String[] keys = {"LAST_BACKUP", "LAST_DATE", "NEVER_AGAIN", "INSTALL"};
        for (String key : keys) {
            prefs().edit().clear().commit();
            notifications.cancelAll();
            // For INSTALL, the app counts as installed one day ago; every other pass uses 30 days
            // so that install age is not the cause.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                    key.equals("INSTALL") ? now - DAY : now - 30 * DAY;
            if (key.equals("NEVER_AGAIN")) {
                prefs().edit().putBoolean(key, true).commit();
            } else if (!key.equals("INSTALL")) {
                // Six days ago is still inside the week that holds the reminder back.
                prefs().edit().putLong(key, now - 6 * DAY).commit();
            }
            // The key is the failure message, so a failure names the case that posted anyway.
            assertNull(key, checkBackups());
        }
        // A backup or reminder older than a week no longer holds the reminder back.
        prefs().edit().clear().putLong("LAST_BACKUP", now - 8 * DAY).putLong("LAST_DATE", now - 8 * DAY).commit();
        assertNotNull(checkBackups());
    }

    @Test
    public void bootCompletedSchedulesTheDailyCheck() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A package update must not schedule anything; only BOOT_COMPLETED is expected to set a
        // repeating alarm with a one-day interval.
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper delivers
     * the sticky event and any work it posts before the notification with tag apprater and id 33
     * is looked up.
     */
    private StatusBarNotification finishTransfer() {
        ReadWriteActivity activity = Robolectric.buildActivity(ReadWriteActivity.class,
                ReadWriteActivity.createIntent(app, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))).setup().get();
        AddService.getEventBus().postSticky(new AddFinishedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        activity.finish();
        return posted("com.rennetix.android.apprater", 33);
    }

    /**
     * Idling after send lets the receiver or activity started by the PendingIntent run before the
     * test asserts anything.
     */
    private void send(android.app.PendingIntent intent) throws Exception {
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingFromTheNotificationOpensTheStoreOnce() throws Exception {
        Notification notification = finishTransfer().getNotification();
        send(notification.contentIntent);
        // The content intent should open the store page for this package; after it is cancelled, a
        // second finished transfer posts nothing, so the rating is offered once.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        notifications.cancelAll();
        assertNull(finishTransfer());
    }

    @Test
    public void ratingWithNoStoreAppOnTheDeviceDoesNotCrash() throws Exception {
        // With checkActivities on, Robolectric throws when no activity resolves an Intent, so the
        // test passes only if the rating code handles the missing store app itself.
        shadowOf(app).checkActivities(true);
        send(finishTransfer().getNotification().contentIntent);
    }

    @Test
    public void dismissingDeclinesAndActionsCancelTheNotification() throws Exception {
        // The default locale is JVM-wide, so the finally block restores English before the later
        // steps and tests run; under Spanish, no rating notification is expected.
        Locale.setDefault(new Locale("es"));
        try {
            assertNull(finishTransfer());
        } finally {
            Locale.setDefault(Locale.ENGLISH);
        }
        Notification notification = finishTransfer().getNotification();
        // The second action is expected to remove the notification and to stop later ones.
        send(notification.actions[1].actionIntent);
        assertNull(posted("com.rennetix.android.apprater", 33));
        assertNull(finishTransfer());

        // Clearing the rater's preferences makes the next transfer post again, so that dismissal
        // can be tested separately.
        app.getSharedPreferences("com.rennetix.android.apprater", 0).edit().clear().commit();
        // Sending deleteIntent acts as a dismissal but leaves the notification posted, so it is
        // cancelled by hand before checking that none is posted again.
        send(finishTransfer().getNotification().deleteIntent);
        notifications.cancelAll();
        assertNull(finishTransfer());
    }
}
