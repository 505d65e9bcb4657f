/*
 * The Fragment that BaseFragment extends. onDetach runs the platform detach first and then nulls
 * the static reflected Field on this instance only when that Field is non-null, printing any
 * reflection failure.
 */
package com.ellevik.scannerhd.core.base;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class FixOnDetachBugFragment extends Fragment {

    private final static Field childFragmentManagerField = null;

    public FixOnDetachBugFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
