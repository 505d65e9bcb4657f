/*
 * Stand-in for the support library's FragmentActivity (com.android.support:support-v4), which the
 * Evernote SDK names in an overload of EvernoteSession.authenticate and which no registry reachable
 * here serves. The app signs in with the plain-activity overload, so only the type is needed.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
