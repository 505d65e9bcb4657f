package ui.zoom;

import android.content.Context;
import android.os.Bundle;

/**
 * The shared view's place and size and its picture file, as ZoomBundles put them in the extras; a
 * missing bundle gives zeros and no picture.
 */
class ZoomSourceInfo {
    final int left;
    final int top;
    final int width;
    final int height;
    final String path;

    ZoomSourceInfo(Context context, Bundle bundle) {
        Bundle extras = bundle != null ? bundle : new Bundle();
        left = extras.getInt(ZoomBundles.KEY_LEFT);
        top = extras.getInt(ZoomBundles.KEY_TOP);
        width = extras.getInt(ZoomBundles.KEY_WIDTH);
        height = extras.getInt(ZoomBundles.KEY_HEIGHT);
        path = extras.getString(ZoomBundles.KEY_PATH);
    }
}
