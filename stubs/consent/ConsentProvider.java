// Stand-in for the user-consent SDK's entry point (consent information and consent form loading), under the
// names StartFragment uses. Plays a user who needs consent: see ConsentState and ConsentDialog. The
// status is kept in the app's SharedPreferences, where the state and the dialog both read and write it.
package consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentProvider {

    static final String STATUS_KEY = "status";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentState getConsentState(Context context) {
        return new ConsentState(context.getApplicationContext());
    }

    public static void loadDialog(Context context, DialogLoadedListener loadedListener,
            DialogLoadFailedListener failedListener) {
        loadedListener.onDialogLoaded(new ConsentDialog());
    }

    public interface DialogLoadedListener {

        void onDialogLoaded(ConsentDialog dialog);
    }

    public interface DialogLoadFailedListener {

        void onDialogLoadFailed(ConsentError error);
    }
}
