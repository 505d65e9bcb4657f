/*
 * Stand-in for the support library's FragmentManager (see FragmentActivity for why the served one can't be built
 * here): the fragments of an activity (or of a parent fragment), added by committed transactions, which run on
 * the main thread or when executed, and brought to the activity's state: attached and created, their views
 * created in their containers, started, resumed, and back down as the activity stops and ends.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    static final int NONE = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity activity;
    private final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = CREATED;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(this::executePendingTransactions);
    }

    public boolean executePendingTransactions() {
        boolean ran = !pending.isEmpty();
        while (!pending.isEmpty()) {
            FragmentTransaction transaction = pending.remove(0);
            for (int i = 0; i < transaction.fragments.size(); i++) {
                add(transaction.fragments.get(i), transaction.containers.get(i), transaction.tags.get(i));
            }
        }
        return ran;
    }

    private void add(Fragment fragment, int containerViewId, String tag) {
        fragment.activity = activity;
        fragment.manager = this;
        fragment.parent = parent;
        fragment.id = containerViewId;
        fragment.tag = tag;
        added.add(fragment);
        fragment.onAttach(activity);
        // Every fragment is created with a null saved state, so nothing written by
        // saveInstanceState is handed back, unlike the support library, which restores each
        // fragment's saved bundle.
        fragment.onCreate(null);
        moveTo(fragment, CREATED, state);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).id == id) {
                return added.get(i);
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag)) {
                return added.get(i);
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    /**
     * All fragments, children included, write into the one outState bundle, where the support
     * library gives each fragment a bundle of its own.
     */
    void saveInstanceState(Bundle outState) {
        for (Fragment fragment : added) {
            fragment.onSaveInstanceState(outState);
            if (fragment.childManager != null) {
                fragment.childManager.saveInstanceState(outState);
            }
        }
    }

    /** Brings every fragment from the manager's state to the one given. */
    void moveTo(int newState) {
        for (Fragment fragment : new ArrayList<>(added)) {
            moveTo(fragment, state, newState);
        }
        state = newState;
        if (newState == NONE) {
            added.clear();
        }
    }

    private void moveTo(Fragment fragment, int from, int to) {
        for (int step = from; step < to; step++) {
            if (step == CREATED) {
                createView(fragment);
                fragment.onActivityCreated(null);
            } else if (step == ACTIVITY_CREATED) {
                fragment.onStart();
            } else if (step == STARTED) {
                fragment.onResume();
            }
            if (fragment.childManager != null) {
                fragment.childManager.moveTo(step + 1);
            }
        }
        for (int step = from; step > to; step--) {
            if (fragment.childManager != null) {
                fragment.childManager.moveTo(step - 1);
            }
            if (step == RESUMED) {
                fragment.onPause();
            } else if (step == STARTED) {
                fragment.onStop();
            } else if (step == ACTIVITY_CREATED) {
                destroyView(fragment);
            } else if (step == CREATED) {
                fragment.onDestroy();
                fragment.onDetach();
            }
        }
    }

    private void createView(Fragment fragment) {
        // Containers are looked up among the activity's views even for a child manager, where the
        // support library looks inside the parent fragment's view.
        ViewGroup container = fragment.id == 0 ? null : (ViewGroup) activity.findViewById(fragment.id);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null && container != null) {
            container.addView(fragment.view);
        }
    }

    private void destroyView(Fragment fragment) {
        fragment.onDestroyView();
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.view = null;
    }
}
