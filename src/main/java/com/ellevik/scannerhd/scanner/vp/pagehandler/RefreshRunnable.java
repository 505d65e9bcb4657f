/*
 * Installs the document left after a page deletion into the fragment once posted. With no pages
 * left it hides the list, reopens capture with the fragment's source, folder and mode, and
 * finishes the activity. Otherwise it rebinds the pages, clamps the position and refreshes the
 * index, AI filter button and editable state.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler;

import android.view.View;

import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;

/**
 * Applies the document left after a page deletion: reopens the capture screen when no page is left,
 * otherwise refreshes the page list and the index.
 */
class RefreshRunnable implements Runnable {

    final DetailRefreshCallback callback;

    RefreshRunnable(DetailRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DetailRefreshCallback callback = this.callback;
        callback.fragment.projectDetail = callback.detail;
        if (!callback.fragment.hasPages()) {
            callback.fragment.pageRecycler.setVisibility(View.GONE);
            CaptureActivity.startCaptureInFolderById(callback.fragment.getActivity(),
                callback.fragment.fromSource, callback.fragment.folderId, callback.fragment.captureMode);
            callback.fragment.getActivity().finish();
        } else {
            callback.fragment.setPages(callback.fragment.projectDetail.getPageList());
            // A deletion can remove the shown page; e.g. 5 pages at position 4 become 4, so the
            // position moves to 3 and is passed to the presenter.
            if (callback.fragment.currentPosition >= callback.fragment.getPageCount()) {
                callback.fragment.currentPosition = callback.fragment.getPageCount() - 1;
                callback.fragment.presenter.setCurrentIndex(callback.fragment.currentPosition);
            }
            callback.fragment.pageRecycler.scrollToPosition(callback.fragment.currentPosition);
            if (callback.fragment.bottomLayout.getVisibility() == View.GONE) {
                callback.fragment.bottomLayout.setVisibility(View.VISIBLE);
            }
            callback.fragment.updateIndexUi();
            callback.fragment.hideIndexUi();
            callback.fragment.setTitleVisible(true);
        }
    }
}
