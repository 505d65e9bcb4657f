/*
 * Declares what CompletePresenter may call on the page: title, file count and OCR button updates,
 * toasts, the root, share, preview and source views, the host context and the move-to-folder flow.
 * CompleteFragment implements it and returns itself as the CloudShareView.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import mvp.View2;
import share.CloudShareView;

interface CompleteView extends View2<CompletePresenter> {
    void setTitleText(String text);

    ViewGroup getRootLayout();

    ImageView getSourceImage();

    Context getHostActivity();

    void showToastText(String text);

    void updateOcrButtons(boolean textEnabled, boolean translationEnabled, boolean tableEnabled, boolean wordEnabled);

    CloudShareView getScanPageView();

    ImageView getPreviewImage();

    void onPageShown();

    void openMoveToFolder();

    void setFileCount(int count);

    ViewGroup getShareContainer();
}
