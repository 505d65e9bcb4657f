/*
 * Shows one captured page in a crop editor and relays crop events between the view, a presenter
 * and the host callback. newInstance puts the Page in the arguments. onViewCreated reads it back,
 * binds the crop view and asks the presenter for data with initData(0), and the presenter answers
 * through showImage and showBorder. Finished drags send corners to updateBorder, and confirmCrop
 * sends the current corners to savePageBitmap. A presenter must be attached through
 * attachPresenter before the view is created, because initCropData calls it with no null check.
 */
package com.ellevik.scannerhd.scanner.vp.mulcrop.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvimex.localsmartcropper.LocalCropImageView;
import com.ellevik.scannerhd.core.view.load.LoadingPager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.capture.CaptureCallback;

import crop2.CropPreviewContract;
import crop2.CropPreviewView;

import detail.CornerChangeTracker;

import logging.Logger;

/**
 * A simple {@link Fragment} subclass.
 */
public class CropPreviewFragment extends Fragment implements CropPreviewView {

    private LoadingPager loadingPager;
    private LocalCropImageView cropImageView;
    private int index;
    private Page page;
    private CaptureCallback callback;
    private CropPreviewContract presenter;

    /**
     * Together with firstInit, cropPoints holds the border points from the first showImage call
     * only; showSaveSuccess later reports them as the starting corners.
     */
    private boolean firstInit = true;
    private Point[] cropPoints;

    public void setCaptureCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setPosition(int index) {
        this.index = index;
    }

    /**
     * Has effect only once bindCropView has run; a call made before the view exists is dropped and
     * is not replayed later.
     */
    public void setDetectEnabled(boolean enabled) {
        if (cropImageView != null) {
            cropImageView.setCanDrag(enabled);
        }
    }

    /**
     * The page is stored under "args_item" with putSerializable, so Page has to be Serializable to
     * reach loadArguments.
     */
    public static CropPreviewFragment newInstance(Page item) {
        CropPreviewFragment fragment = new CropPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_item", item);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * With no arguments, page keeps its earlier value, which is null on a new fragment.
     */
    protected void loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        page = (Page) args.getSerializable("args_item");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_preview_item, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onViewCreated, which has already called initCropData, so a fragment that
        // is already visible asks for initData(0) a second time here.
        if (getUserVisibleHint() && cropImageView != null) {
            initCropData();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        bindCropView(view);
        initCropData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The cropImageView check skips calls made before the view exists; onViewCreated covers
        // that first load.
        if (isVisibleToUser && cropImageView != null) {
            initCropData();
        }
    }

    private void hideLoading() {
        if (loadingPager != null) {
            loadingPager.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 is the initial load. cancelCrop uses 1 and showSaveFailed uses 2 for the same
     * presenter entry point.
     */
    private void initCropData() {
        presenter.initData(0);
    }

    private void bindCropView(View rootView) {
        cropImageView = (LocalCropImageView) rootView.findViewById(R.id.iv_crop);
        // After each drag, the new corners go to the presenter. The null check covers a drag that
        // happens before attachPresenter.
        cropImageView.setmOnDragFinishedListener(
                new LocalCropImageView.OnDragFinishedListener() {
                    @Override
                    public void onDragFinished(Point[] cropPoints) {
                        if (presenter != null) {
                            presenter.updateBorder(cropPoints);
                        }
                    }
                }
        );
    }

    @Override
    public void showErrorMessage(String msg) {
        showProgress(msg, false);
    }

    @Override
    public void attachPresenter(CropPreviewContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        hideLoading();
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return cropImageView.crop();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * When isCrop is true the given corners are applied; otherwise the selection covers the whole
     * image.
     */
    @Override
    public void showBorder(Point[] borderPoints, boolean isCrop) {
        if (isCrop) {
            cropImageView.setCropPoints(borderPoints);
        } else {
            cropImageView.setFullImgCrop();
        }
    }

    /**
     * The pager is created once and added to the activity's decor view only while it has no
     * parent, so repeated calls never add it twice.
     */
    protected void showProgress(String msg, boolean cancelable) {
        if (loadingPager == null) {
            loadingPager = new LoadingPager(getActivity());
        }
        if (loadingPager.getParent() == null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(loadingPager);
        }
        loadingPager.setVisibility(View.VISIBLE);
        loadingPager.setState(1, msg, cancelable);
    }

    @Override
    public void showSaveFailed() {
        presenter.initData(2);
    }

    /**
     * Corners are applied only when exactly four are given, with auto scan turned off first. If
     * the result cannot crop, the selection falls back to the full image. Type 1 fires
     * onPreviewReady, type 2 fires onRetakeRequested, and any other type fires no callback. The
     * first-call points are captured even when the bitmap is null.
     */
    @Override
    public void showImage(Bitmap bitmap, Point[] borderPoints, boolean isVisibleToUser, int type) {
        if (firstInit) {
            cropPoints = borderPoints;
            firstInit = false;
        }
        if (bitmap == null) {
            Logger.error("initCropView:bitmap is null>error!!");
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        if (borderPoints != null && borderPoints.length == 4) {
            cropImageView.setAutoScanEnable(false);
            cropImageView.setCropPoints(borderPoints);
        }
        if (cropImageView.canRightCrop()) {
            Logger.debug("initCropView:canRightCrop!");
        } else {
            Logger.error("initCropView:can not RightCrop!");
            cropImageView.setFullImgCrop();
        }
        setDetecting(isVisibleToUser);
        if (type == 1) {
            if (callback != null) {
                callback.onPreviewReady();
            }
        } else if (type == 2) {
            if (callback != null) {
                callback.onRetakeRequested();
            }
        }
    }

    public void cancelCrop() {
        presenter.initData(1);
    }

    /**
     * The detecting state reaches the host only through callback.setFlashEnabled, and is dropped
     * after onDetach clears the callback.
     */
    @Override
    public void setDetecting(boolean value) {
        if (callback != null) {
            callback.setFlashEnabled(value);
        }
    }

    /**
     * Compares the page at index against the first corners that showImage kept in cropPoints.
     */
    @Override
    public void showSaveSuccess() {
        if (callback != null) {
            callback.onRetakeRequested();
        }

        // index defaults to 0 unless setPosition was called.
        CornerChangeTracker.recordCorners(presenter.getPage(index), cropPoints);
    }

    public void toggleDetect() {
        presenter.clickDetect();
    }

    /**
     * Invalid corners are replaced by the full-image selection before saving, so the presenter
     * receives the corners of that selection instead.
     */
    public void confirmCrop() {

        if (!cropImageView.canRightCrop()) {
            Logger.warn("completeCrop onClick:can not right crop and setFullImgCrop!");
            cropImageView.setFullImgCrop();
        }
        Logger.warn("completeCrop onClick:goto confirmCrop!");
        presenter.savePageBitmap(cropImageView.getCropPoints());
    }
}
