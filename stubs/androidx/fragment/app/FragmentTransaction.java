// Stand-in for androidx.fragment.app.FragmentTransaction: adds fragments to the containers with the given ids, at once
// on commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> containerIds = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        containerIds.add(containerViewId);
        fragments.add(fragment);
        return this;
    }

    public void commit() {
        for (int i = 0; i < fragments.size(); i++) {
            // This runs inside commit(), while the androidx commit only schedules the transaction
            // on the main thread.
            manager.add(containerIds.get(i), fragments.get(i), null);
        }
    }
}
