/*
 * Shows a view once, guided by a stored AppConfigPrefs flag read lazily into showPending on the
 * first show request. updateVisibility makes the view visible only when that flag was false;
 * hideAndMarkSeen acts only once showPending is true, then hides the view and stores the flag as
 * true.
 */
package ui.visibility;

import account.AppConfigPrefs;

import android.view.View;

public class DefaultViewVisibilityController implements ViewVisibilityController {
    private Boolean showPending;

    @Override
    public void updateVisibility(boolean show, View view) {
        if (!show) {
            view.setVisibility(View.GONE);
            return;
        }
        if (showPending == null) {
            showPending = AppConfigPrefs.isShareDialogNoticeScroll();
        }
        if (!showPending) {
            view.setVisibility(View.VISIBLE);
            showPending = true;
        }
    }

    @Override
    public void hideAndMarkSeen(View view) {
        if (showPending == null || !showPending) {
            return;
        }
        view.setVisibility(View.GONE);
        AppConfigPrefs.setShareDialogNoticeScroll(true);
    }
}
