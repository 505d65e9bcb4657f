/*
 * Stand-in for the support library's DialogFragment (com.android.support:support-v4), which the
 * Evernote SDK's login fragment extends and which no registry reachable here serves. The app signs
 * in to Evernote through the SDK's login activity, never through that fragment, so only the type is
 * needed.
 */
package android.support.v4.app;

public class DialogFragment {
}
