/*
 * Gives every RecyclerView item the same margin on all four sides.
 */
package toolbox;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 每个item四周使用相同的间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int gap;

    public SpacingItemDecoration(int spacing, int gap) {
        this.spacing = spacing;
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call clears the rect, and then all four sides are set to spacing, so neighbours
        // sit twice spacing apart; e.g. 8 gives 16 between items and 8 at the list's edges.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.top = spacing;
        outRect.right = spacing;

    }
}
