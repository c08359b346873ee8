// Stand-in for androidx.core.app.NavUtils: the intent of the parent activity the manifest names for an activity
// (parentActivityName), or null when it names none.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {

    public static Intent getParentActivityIntent(Activity activity) {
        // This has no fallback to the android.support.PARENT_ACTIVITY meta-data, which the
        // androidx class reads when this gives null.
        return activity.getParentActivityIntent();
    }
}
