/*
 * Two view operations: set visibility from a show flag, or hide the view and mark it seen.
 */
package ui.visibility;

import android.view.View;

public interface ViewVisibilityController {
    void updateVisibility(boolean show, View view);

    void hideAndMarkSeen(View view);
}
