// Stand-in for the user-consent SDK's consent form, under the names StartFragment uses. show() stands for the
// user's answer: the status becomes 3 (obtained) and the dismiss listener is called with no error.
package consent;

import android.app.Activity;

public class ConsentDialog {

    ConsentDialog() {
    }

    public void show(Activity activity, DismissListener listener) {
        ConsentProvider.preferences(activity).edit().putInt(ConsentProvider.STATUS_KEY, 3).apply();
        listener.onDismissed(null);
    }

    public interface DismissListener {

        void onDismissed(ConsentError error);
    }
}
