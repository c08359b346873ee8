/*
 * Sends analytics hits through the application's shared Tracker. The postMessage variants forward
 * to postEvent with the label or value left null, and postError sends a non-fatal exception hit.
 */
package app.transfer;

import android.content.Context;

import com.rennetix.android.phonebook.transfer.PhonebookTransferApplication;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ExceptionBuilder;
import com.google.android.gms.analytics.HitBuilders.HitBuilder;
import com.google.android.gms.analytics.Tracker;

public class EventPoster {

    public static Tracker getTracker(Context context) {
        // The cast requires the application object to be the app's own Application class, which
        // holds the Tracker; any other application class throws ClassCastException.
        return ((PhonebookTransferApplication) context.getApplicationContext()).getTracker();
    }

    public static void postMessage(
            final Context context,
            final String category,
            final String action) {
        postEvent(context, category, action, null, null);
    }

    public static void postMessageWithValue(
            final Context context,
            final String category,
            final String action,
            final Integer value) {
        postEvent(context, category, action, null /* label */, value);
    }

    public static void postMessageWithExtra(
            final Context context,
            final String category,
            final String action,
            final String label) {
        postEvent(context, category, action, label, null /* value */);
    }

    public static void postEvent(Context context, String category, String action, String label, Integer value) {
        // Label and value are set only when non-null, so passing null leaves them out of the hit.
        final EventBuilder hitBuilder = new EventBuilder().setCategory(category).setAction(action);
        if (label != null)
            hitBuilder.setLabel(label);
        if (value != null)
            hitBuilder.setValue(value);
        getTracker(context).send(hitBuilder.build());
    }

    public static void postError(Context context, Exception e) {
        // The description is e.toString(), which is the exception's class name plus its message,
        // and the hit is marked non-fatal.
        HitBuilder error = new ExceptionBuilder()
                .setDescription(e.toString())
                .setFatal(false);


        getTracker(context).send(error.build());
    }

}
