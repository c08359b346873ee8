// Stand-in for androidx.core.app.t_2 (NavUtils): a(activity) is the intent of the parent activity the manifest names
// for it (parentActivityName), or null when it names none.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class t_2 {

    public static Intent a(Activity activity) {
        return activity.getParentActivityIntent();
    }
}
