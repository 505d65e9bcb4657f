/*
 * Holds the fragment and the updated document until a page preview's dismiss animation ends, then
 * hands both to a RefreshRunnable.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler;

import android.os.Handler;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;

/**
 * Refreshes the fragment with the updated document once the preview has finished.
 */
class DetailRefreshCallback implements PhotoPreview.DismissListener {
    final PageHandlerFragment fragment;
    final ProjectDocDetail detail;

    DetailRefreshCallback(PageHandlerFragment fragment, ProjectDocDetail detail) {
        this.fragment = fragment;
        this.detail = detail;
    }

    @Override
    public void onDismiss() {
        // Posting defers the refresh until this dismiss callback has returned; the no-argument
        // Handler binds to the calling thread's Looper.
        new Handler().post(new RefreshRunnable(DetailRefreshCallback.this));
    }
}
