/*
 * Stand-in for the support library's DialogFragment (com.android.support:support-fragment; see FragmentActivity
 * for why the served one can't be built here), which the Evernote SDK's login fragment extends. The app signs in
 * to Evernote through the SDK's login activity, never through that fragment, so only the type is needed.
 */
package android.support.v4.app;

public class DialogFragment extends Fragment {
}
