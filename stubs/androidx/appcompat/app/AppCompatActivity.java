// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity with L() its action bar (the framework's,
// wrapped) and S() navigating up to the parent activity the manifest names (parentActivityName).
package androidx.appcompat.app;

import android.content.Intent;

import androidx.core.app.t_2;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** getSupportActionBar: null when the window has no action bar. */
    public ActionBar L() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /**
     * onSupportNavigateUp: brings the parent activity back to the top of the task (or starts it when it is not
     * there) and finishes this one. Does nothing without a parent.
     */
    public void S() {
        Intent upIntent = t_2.a(this);
        if (upIntent == null) {
            return;
        }
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        finish();
    }
}
