// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity with its action bar (the framework's,
// wrapped) and navigation up to the parent activity the manifest names (parentActivityName).
package androidx.appcompat.app;

import android.content.Intent;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** Null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /**
     * Brings the parent activity back to the top of the task (or starts it when it is not there) and finishes this
     * one. Does nothing without a parent, and then returns false.
     */
    public boolean onSupportNavigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            return false;
        }
        // This always starts the parent in the current task, while AppCompat rebuilds the parent
        // task with TaskStackBuilder when the up intent should recreate it.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        finish();
        return true;
    }
}
