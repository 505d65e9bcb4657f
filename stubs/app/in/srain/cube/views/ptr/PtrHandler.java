// Stand-in for the load-more fork of ultra-ptr (not served by Maven Central): the refresh side of a
// pull handler.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
