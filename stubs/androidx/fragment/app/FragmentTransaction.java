// Stand-in for androidx.fragment.app.FragmentTransaction: b(id, fragment) adds a fragment to the container with that
// id, h() commits (at once).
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

    /** add. */
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        containerIds.add(containerViewId);
        fragments.add(fragment);
        return this;
    }

    /** commit. */
    public void h() {
        for (int i = 0; i < fragments.size(); i++) {
            manager.add(containerIds.get(i), fragments.get(i), null);
        }
    }
}
