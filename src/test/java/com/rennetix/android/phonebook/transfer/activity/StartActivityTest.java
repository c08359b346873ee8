/*
 * Starts StartActivity under Robolectric and checks the alarm it schedules and where its buttons
 * lead. start builds the screen through its full start-up and then idles the main looper, so
 * posted work, animation-end callbacks included, has run before the assertions. Started activities
 * are read back from the shadow rather than launched.
 */
package com.rennetix.android.phonebook.transfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rennetix.android.phonebook.transfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity start(Intent intent) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startScreenShowsButtonsAndSchedulesOneDailyCheck() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        start(null);
        // The first start sets one repeating alarm with a one-day interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        // Built without idling, so the button's visibility is read straight after start-up.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A second start must keep the single alarm rather than add another.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The backup button stays invisible until the transfer button's animation has ended; that animation
        // also runs on this later start, where consent was already given.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton_Cloud).getVisibility());
    }

    @Test
    public void buttonsOpenDeviceSelectionAndBackup() {
        StartActivity activity = start(null);
        activity.findViewById(R.id.imageButton_transfer).performClick();
        assertEquals(SelectSourceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The transfer button also finishes the start screen.
        assertTrue(activity.isFinishing());

        activity = start(null);
        activity.findViewById(R.id.imageButton_Cloud).performClick();
        assertEquals(DriveBackupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupReminderOpensBackupScreen() {
        // The SHOW_BACKUPS extra sends the screen straight on to the backup screen, with no click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("SHOW_BACKUPS", true);
        StartActivity activity = start(intent);
        assertEquals(DriveBackupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
