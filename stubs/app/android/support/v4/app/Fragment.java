/*
 * Stand-in for the support library's Fragment (com.android.support:support-fragment; see FragmentActivity for why
 * the served one can't be built here): the members that the Evernote SDK's sign-in page and android-task call,
 * with the lifecycle that its FragmentManager drives.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity activity;
    FragmentManager manager;
    FragmentManager childManager;
    Fragment parent;
    int id;
    String tag;
    View view;
    boolean retainInstance;

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(activity, this);
        }
        return childManager;
    }

    public final Fragment getParentFragment() {
        return parent;
    }

    public final int getId() {
        return id;
    }

    public final String getTag() {
        return tag;
    }

    public View getView() {
        return view;
    }

    /**
     * The flag is only stored and nothing here reads it, whereas the support library keeps a
     * retained fragment across activity re-creation.
     */
    public void setRetainInstance(boolean retain) {
        retainInstance = retain;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
