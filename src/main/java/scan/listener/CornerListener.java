package scan.listener;

import android.graphics.Point;

/**
 * Told by the batch crop list when a page's load state changes and when its corners are dragged.
 */
public interface CornerListener {
    void onStatusChanged(int position);

    void onCornersDetected(int position, Point[] corners);
}
