/*
 * Stand-in for the support library's FragmentTransaction (see FragmentActivity for why the served one can't be
 * built here): fragments added to a container or by tag, run when the manager next executes its transactions.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    final List<Fragment> fragments = new ArrayList<>();
    final List<Integer> containers = new ArrayList<>();
    final List<String> tags = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    private FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragments.add(fragment);
        containers.add(containerViewId);
        tags.add(tag);
        return this;
    }

    public int commit() {
        manager.enqueue(this);
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
