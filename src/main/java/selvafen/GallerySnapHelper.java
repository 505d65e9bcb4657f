/*
 * Snaps a LinearLayoutManager list so the chosen item's leading edge rests at the start padding
 * plus the dimen_35_dip offset, rather than flush with the edge. findSnapView picks the first
 * visible item or the one after it, depending on how much of the first still shows, and flings
 * target the first completely visible position. Each distance calculation also reports the first
 * completely visible position to the listener when it differs from the last one reported.
 * Orientation helpers are created once and reused.
 */
package selvafen;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zenvivo.zenrofen.R;

public class GallerySnapHelper extends SnapHelper {

    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;
    /**
     * Last position sent to the listener; starting at NO_POSITION lets the first real position be
     * reported.
     */
    private int snapPosition = RecyclerView.NO_POSITION;
    private OnSnapPositionChangedListener listener;

    /**
     * Example: if the dimension resolves to 100 px, start padding is 20 and the view's left is
     * 150, the result is 30, so the list scrolls 30 px forward; a negative value scrolls back.
     */
    private int distanceFromStart(View target, RecyclerView.LayoutManager layoutManager){
        return target.getLeft() - target.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_35_dip) - getHorizontalHelper(layoutManager).getStartAfterPadding();
    }

    public GallerySnapHelper() { }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        if(layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(targetView, layoutManager);
        } else {
            out[0] = 0;
        }

        if(layoutManager.canScrollVertically()) {
            out[1] = targetView.getTop() - targetView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_35_dip) - getVerticalHelper(layoutManager).getStartAfterPadding();
        } else {
            out[1] = 0;
        }

        // The cast requires a LinearLayoutManager, otherwise it throws. The position reflects the
        // layout at the time of the call, and snapPosition is only updated while a listener is
        // set.
        int newPos = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
        if(listener != null && snapPosition != newPos) {
            snapPosition = newPos;
            listener.onSnapPositionChanged(newPos);
        }

        return  out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if(layoutManager instanceof LinearLayoutManager) {
            OrientationHelper helper = layoutManager.canScrollHorizontally() ?
                    getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
                    return findSnapCandidate(layoutManager, helper);
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The cached helper stays bound to the first layout manager passed in.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if(horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if(verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private View findSnapCandidate(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if(!(layoutManager instanceof LinearLayoutManager)) return null;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        boolean noItemVisible = firstVisibleItem == RecyclerView.NO_POSITION;
        // Returning null when the last item is fully visible stops snapping once the end of the
        // list is reached.
        boolean isTrackedAndAtEnd = linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1;

        if (noItemVisible || isTrackedAndAtEnd) {
            return null;
        }

        // 拿到获取的第一个item
        View firstView = layoutManager.findViewByPosition(firstVisibleItem);
        // 根据第一个item的位置决定返回它还是下一个item
        if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
            return firstView;
        } else {
            return layoutManager.findViewByPosition(firstVisibleItem + 1);
        }
    }

    public void setListener(OnSnapPositionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSnapPositionChangedListener {

        void onSnapPositionChanged(int position);

    }


}
