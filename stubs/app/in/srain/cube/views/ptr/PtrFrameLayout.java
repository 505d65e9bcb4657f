// Stand-in for the load-more fork of ultra-ptr (not served by Maven Central): a frame whose first
// child, the content, can be pulled down to refresh and, with the footer on, pulled up to load
// more. A pull past the threshold starts the handler's refresh or load; refreshComplete ends it.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
    /**
     * The content moves half as far as the finger.
     */
    private static final float RESISTANCE = 0.5f;

    private PtrHandler handler;
    private boolean keepHeaderWhenRefresh = true;
    private boolean loadMoreEnabled;
    private boolean busy;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    /**
     * 1 while the content is pulled down, -1 while pulled up, 0 otherwise.
     */
    private int pullDirection;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return busy;
    }

    /**
     * Ends the refresh or load and puts the content back in place.
     */
    public void refreshComplete() {
        busy = false;
        pullDirection = 0;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int pullableDirection(float dy) {
        View content = getContent();
        if (handler == null || content == null || busy) {
            return 0;
        }
        if (dy > touchSlop && handler.checkCanDoRefresh(this, content, null)) {
            return 1;
        }
        if (dy < -touchSlop && loadMoreEnabled && handler instanceof PtrHandler2
                && ((PtrHandler2) handler).checkCanDoLoadMore(this, content, null)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pullDirection = pullableDirection(event.getY() - downY);
                return pullDirection != 0;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (pullDirection == 0 || content == null) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - downY) * RESISTANCE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger only in the direction of the pull.
                content.setTranslationY(pullDirection > 0 ? Math.max(0, offset) : Math.min(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean start = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= threshold
                        && Math.signum(offset) == pullDirection;
                int direction = pullDirection;
                pullDirection = 0;
                if (!start) {
                    content.setTranslationY(0);
                    return true;
                }
                busy = true;
                if (!keepHeaderWhenRefresh || direction < 0) {
                    content.setTranslationY(0);
                }
                if (direction > 0) {
                    handler.onRefreshBegin(this);
                } else {
                    ((PtrHandler2) handler).onLoadMoreBegin(this);
                }
                return true;
            default:
                return true;
        }
    }
}
