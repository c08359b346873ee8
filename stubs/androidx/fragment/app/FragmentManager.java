// Stand-in for androidx.fragment.app.FragmentManager: keeps the fragments a FragmentActivity hosts and brings each
// one to the activity's state.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<>();
    private int state = INITIALIZING;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(int containerId, Fragment fragment, Bundle savedState) {
        fragment.containerId = containerId;
        fragment.savedState = savedState;
        added.add(fragment);
        bringToState(fragment);
    }

    void moveToState(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            bringToState(fragment);
        }
    }

    private void bringToState(Fragment f) {
        while (f.state < state) {
            if (f.state == INITIALIZING) {
                f.host = activity;
                f.onAttach(activity);
                f.onCreate(f.savedState);
            } else if (f.state == CREATED) {
                // There is no check that a view with this id exists, while the androidx manager
                // throws IllegalArgumentException naming the missing id.
                ViewGroup container = activity.findViewById(f.containerId);
                View view = f.onCreateView(activity.getLayoutInflater(), container, f.savedState);
                if (view != null) {
                    container.addView(view);
                    f.onViewCreated(view, f.savedState);
                }
                f.onActivityCreated(f.savedState);
            } else if (f.state == ACTIVITY_CREATED) {
                f.onStart();
            } else {
                f.onResume();
            }
            f.state++;
        }
        while (f.state > state) {
            if (f.state == RESUMED) {
                f.onPause();
                f.state = STARTED;
            } else if (f.state == STARTED) {
                f.onStop();
                f.state = ACTIVITY_CREATED;
            } else {
                // The activity only goes below ACTIVITY_CREATED when it is destroyed.
                f.onDetach();
                f.host = null;
                f.state = INITIALIZING;
            }
        }
    }
}
