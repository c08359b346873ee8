// Stand-in for androidx.appcompat.app.ActionBar: the activity's action bar, k() hides it and x() shows it.
package androidx.appcompat.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** hide. */
    public void k() {
        actionBar.hide();
    }

    /** show. */
    public void x() {
        actionBar.show();
    }
}
