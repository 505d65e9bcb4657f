/*
 * Stand-in for the support library's FragmentActivity (com.android.support:support-fragment). The 28.0.0 that is
 * served can't be built here beside AndroidX: aapt 1 refuses its resources, whose attributes AndroidX defines
 * again in other formats. The Evernote SDK's sign-in page (EvernoteOAuthActivity, a web view in a fragment) and
 * its task library (android-task) are built on it: an activity whose fragments follow its lifecycle.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {

    private final FragmentManager fragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.executePendingTransactions();
        fragments.moveTo(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.moveTo(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.moveTo(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.saveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        fragments.moveTo(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.moveTo(FragmentManager.NONE);
        super.onDestroy();
    }
}
