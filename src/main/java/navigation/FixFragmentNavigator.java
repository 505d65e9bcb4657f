/*
 * Fragment navigator registered as "fixFragment" that hides and shows fragments instead of
 * replacing them, so a fragment found by its destination-id tag is reused with its state. Each
 * navigate call hides the current primary fragment, shows or adds the target, makes it primary and
 * names a back-stack entry. It reads FragmentNavigator's private back-stack deque through
 * reflection and appends to it, so the superclass sees the same destination ids it would record
 * itself.
 */
package navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Map;

@Navigator.Name("fixFragment")
public class FixFragmentNavigator extends FragmentNavigator {
    private Context context;
    private int containerId;
    private FragmentManager fragmentManager;

    public FixFragmentNavigator(Context context, FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.containerId = containerId;
        this.context = context;
        this.fragmentManager = manager;
    }

    /**
     * Names a back-stack entry by its index and destination as FragmentNavigator does, e.g. (3, 1)
     * gives "3-1", so each entry is unique and pops the one it names.
     */
    private String formatDifference(int minuend, int subtrahend) {
        return minuend + "-" + subtrahend;
    }

    @Override
    public NavDestination navigate(FragmentNavigator.Destination destination, Bundle args, NavOptions navOptions, Navigator.Extras navigatorExtras) {
        // Committing after state is saved would throw, so the call is dropped and returns null.
        if (this.fragmentManager.isStateSaved()) {
            return null;
        }
        String className = destination.getClassName();
        // A relative class name such as ".ui.Home" is resolved against the app's package name.
        if (className.startsWith(".")) {
            className = this.context.getPackageName() + className;
        }

        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if (navOptions != null) {
            transaction.setCustomAnimations(navOptions.getEnterAnim(), navOptions.getExitAnim(), navOptions.getPopEnterAnim(), navOptions.getPopExitAnim());
        }

        Fragment primaryFragment = this.fragmentManager.getPrimaryNavigationFragment();
        if (primaryFragment != null) {
            transaction.hide(primaryFragment);
        }

        // The tag is the destination id as text, for example id 7 gives "7", so a revisit finds
        // the same fragment.
        String tag = String.valueOf(destination.getId());
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = instantiateFragment(this.context, this.fragmentManager, className, args);
            // Arguments are set only on a new fragment; a reused fragment keeps its earlier
            // arguments.
            fragment.setArguments(args);
            transaction.add(this.containerId, fragment, tag);
        }

        transaction.setPrimaryNavigationFragment(fragment);
        int destId = destination.getId();
        ArrayDeque<Integer> mBackStack = new ArrayDeque<>();

        // The superclass keeps its back stack of destination ids in the private field "mBackStack"
        Field mBackStackField = null;
        try {
            mBackStackField = FragmentNavigator.class.getDeclaredField("mBackStack");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        mBackStackField.setAccessible(true);

        boolean mBackStackEmpty = false;
        boolean initialNavigation = false;
        try {
            mBackStack = (ArrayDeque<Integer>) mBackStackField.get(this);
            mBackStackEmpty = mBackStack != null && mBackStack.isEmpty();
            // True when the options ask for single top and the destination is already on top of
            // the stack.
            initialNavigation = navOptions != null && !mBackStackEmpty && navOptions.shouldLaunchSingleTop() && mBackStack.peekLast() == destId;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        boolean isAdded = false;
        // For the first destination no FragmentManager back-stack entry is added, but its id is
        // still recorded.
        if (mBackStackEmpty) {
            isAdded = true;
        } else if (initialNavigation) {
            // Replaces the top entry. Example: size 3 with top 5 pops "3-5" and adds "3-5" for the
            // same destination. With a single entry nothing is changed, and the id is not recorded
            // again.
            if (mBackStack.size() > 1) {
                this.fragmentManager.popBackStack(formatDifference(mBackStack.size(), mBackStack.peekLast()), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                transaction.addToBackStack(formatDifference(mBackStack.size(), destId));
            }
        } else {
            // The entry name is (size + 1) and destId, e.g. size 2 and destId 5 give "3-5".
            transaction.addToBackStack(formatDifference(mBackStack.size() + 1, destId));
            isAdded = true;
        }

        if (navigatorExtras instanceof FragmentNavigator.Extras) {
            FragmentNavigator.Extras extras = (FragmentNavigator.Extras) navigatorExtras;

            for (Map.Entry<View, String> sharedElement : extras.getSharedElements().entrySet()) {
                transaction.addSharedElement(sharedElement.getKey(), sharedElement.getValue());
            }
        }

        // Lets the hide, show and add in this transaction be applied together.
        transaction.setReorderingAllowed(true);
        transaction.commit();
        // Records destId and returns the destination only when a new entry was pushed; null tells
        // the caller that no new destination was added.
        if (isAdded) {
            mBackStack.add(destId);
            return destination;
        } else {
            return null;
        }
    }
}
