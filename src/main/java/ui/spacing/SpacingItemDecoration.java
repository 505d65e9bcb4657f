/*
 * RecyclerView decoration that adds a fixed gap after each item along the list's axis and, when
 * includeEdges is set, also before the first item. Orientation defaults to vertical and edges to
 * off.
 */
package ui.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdges = false;
    private int orientation = LinearLayoutManager.VERTICAL;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    public SpacingItemDecoration(int spacing, int orientation, boolean includeEdges) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than HORIZONTAL is treated as vertical, so the spacing goes on the
        // bottom.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = spacing;
        } else {
            outRect.bottom = spacing;
        }

        if (includeEdges) {
            // Example: vertical, spacing 8, includeEdges true gives item 0 top 8 and bottom 8, and
            // later items bottom 8 only, so every gap, including both ends, is 8.
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    outRect.left = spacing;
                } else {
                    outRect.top = spacing;
                }
            }
        }
    }
}
