// Stand-in for the load-more fork of ultra-ptr (not served by Maven Central): the frame as the
// list screens use it, with the load-more footer switched on and off.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While the footer is visible, pulling the content up loads more.
     */
    public void setPtrClassicFooterVisible(boolean visible) {
        setLoadMoreEnabled(visible);
    }
}
