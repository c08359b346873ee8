// Stand-in for the user-consent SDK's consent information, under the names StartFragment uses. An update
// always succeeds as for a user who needs consent: status 2 (required) until the dialog has been answered, then
// 3 (obtained), which the SDK keeps on later runs; a dialog is available either way.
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
        if (getStatus() != 3) {
            ConsentProvider.preferences(context).edit().putInt(ConsentProvider.STATUS_KEY, 2).apply();
        }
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
