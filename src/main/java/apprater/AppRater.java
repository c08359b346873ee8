/*
 * Posts a rating prompt as a notification unless the stored answer says rated or declined. Its
 * content, delete and two button intents all broadcast to PhonebookTransferRateReceiverAndroidO
 * and are told apart by action and by the FROM_ACTION category. The answer lives in Settings, over
 * a private preferences file named TAG. with() must run before showRateDialog(), since it is what
 * sets the context.
 */
package apprater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.rennetix.android.phonebook.transfer.R;
import com.rennetix.android.phonebook.transfer.receiver.PhonebookTransferRateReceiverAndroidO;

/**
 * Asks for a rating with a notification, until the user rated or declined. Touching the
 * notification sends NOTIFICATION_RATE, dismissing it NOTIFICATION_DISMISS; its two buttons send
 * the same with the FROM_ACTION category. The rate receivers handle them.
 */
public class AppRater {

    public static final String TAG = "com.rennetix.android.apprater";
    public static final int NOTIFICATION_ID = 33;
    public static final String NOTIFICATION_RATE = TAG + ".NOTIFICATION_RATE";
    public static final String NOTIFICATION_DISMISS = TAG + ".NOTIFICATION_DISMISS";
    public static final String FROM_ACTION = TAG + ".FROM_ACTION";

    /**
     * One shared instance; getInstance() is synchronized so that two threads can't each create
     * one.
     */
    private static AppRater instance;
    private Context context;

    public static synchronized AppRater getInstance() {
        if (instance == null) {
            instance = new AppRater();
        }
        return instance;
    }

    /**
     * Binds the rater to the application, whose context posts the notification.
     */
    public AppRater with(Context context) {
        // The application context is kept because the singleton outlives any activity passed in.
        this.context = context.getApplicationContext();
        return this;
    }

    public Settings getSettings(Context context) {
        return new Settings(context.getSharedPreferences(TAG, Context.MODE_PRIVATE));
    }

    public void showRateDialog() {
        Settings settings = getSettings(context);
        // Once either flag is set, the prompt never shows again.
        if (settings.isRated() || settings.isDeclined()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating one again under the same id is
        // allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TAG,
                    context.getString(R.string.rate_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, TAG);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_rater)
                .setContentTitle(context.getString(R.string.rate_title))
                .setContentText(context.getString(R.string.rate_message))
                .setAutoCancel(true)
                .setContentIntent(broadcast(NOTIFICATION_RATE, false))
                .setDeleteIntent(broadcast(NOTIFICATION_DISMISS, false))
                .addAction(0, context.getString(R.string.rate_now), broadcast(NOTIFICATION_RATE, true))
                .addAction(0, context.getString(R.string.rate_no), broadcast(NOTIFICATION_DISMISS, true));
        // The fixed tag and id make a repeat call replace the prompt already shown rather than add
        // a second one.
        manager.notify(TAG, NOTIFICATION_ID, builder.build());
    }

    private PendingIntent broadcast(String action, boolean fromAction) {
        Intent intent = new Intent(action).setClass(context, PhonebookTransferRateReceiverAndroidO.class);
        if (fromAction) {
            intent.addCategory(FROM_ACTION);
        }
        // Request code 1 for the buttons and 0 for the notification itself, plus the category,
        // keep each button's PendingIntent apart from the touch or dismiss one with the same
        // action; FLAG_IMMUTABLE stops the holder from altering the intent.
        return PendingIntent.getBroadcast(context, fromAction ? 1 : 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The user's answer, kept in preferences.
     */
    public static class Settings {

        /**
         * Read under the keys RATED and DECLINED, both false when unset.
         */
        private final SharedPreferences prefs;

        Settings(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean isRated() {
            return prefs.getBoolean("RATED", false);
        }

        public boolean isDeclined() {
            return prefs.getBoolean("DECLINED", false);
        }

        public void setRated(boolean rated) {
            prefs.edit().putBoolean("RATED", rated).apply();
        }

        public void setDeclined(boolean declined) {
            prefs.edit().putBoolean("DECLINED", declined).apply();
        }
    }
}
