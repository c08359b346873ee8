// Stand-in for the user-consent SDK's consent information, under the names StartFragment uses. An update
// always succeeds as on a first run that needs consent: status 2 (required) and a dialog available.
package consent;

import android.app.Activity;
import android.content.Context;

public class ConsentState {

    private final Context context;

    ConsentState(Context context) {
        this.context = context;
    }

    public void requestUpdate(Activity activity, ConsentParams params, UpdateListener listener,
            UpdateFailureListener failureListener) {
        ConsentProvider.preferences(context).edit().putInt(ConsentProvider.STATUS_KEY, 2).apply();
        listener.onUpdated();
    }

    public int getStatus() {
        return ConsentProvider.preferences(context).getInt(ConsentProvider.STATUS_KEY, 0);
    }

    public boolean isDialogAvailable() {
        return true;
    }

    public interface UpdateListener {

        void onUpdated();
    }

    public interface UpdateFailureListener {

        void onUpdateFailed(ConsentError error);
    }
}
