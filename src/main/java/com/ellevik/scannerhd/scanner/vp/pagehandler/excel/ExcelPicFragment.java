/*
 * Shows the first page of the project being prepared for Excel recognition, with crop and rotate
 * buttons and a title-bar action that starts recognition. Each user action is forwarded to the
 * presenter. The presenter answers through the ExcelPicView methods: it shows the page, reports
 * OCR failures, and opens either the unsaved-exit dialog or the dialog offered once an .xls file
 * is saved. EventBus events make the fragment reload the page or set the recognition language. The
 * fragment also acts as the share view handed to the presenter's SharePresenter, and its share
 * callbacks have empty bodies.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;

import app.file.ClickUtils;
import app.wrapper.CountHolder;
import app.wrapper.EmptyEvent;
import app.wrapper.ProjectDocWithIndex;
import org.greenrobot.eventbus.Subscribe;
import logging.Logger;
import mvp.Presenter;
import share.CloudShareView;
import ui.dialog.CommonDialog;

public class ExcelPicFragment extends BaseFragment<ExcelPicPresenter> implements ExcelPicView
        , CloudShareView {

    /**
     * Set only through attachPresenter. The event handlers check it for null, but the click
     * handlers and initContent assume it is already set.
     */
    private ExcelPicPresenter presenter;
    private PhotoPreview photoPreview;

    private LinearLayout cropLayout;
    private LinearLayout rotateLayout;

    private TextView cropText;
    private TextView rotateText;

    private CommonDialog notSaveDialog;
    private CommonDialog excelOperateDialog;
    /**
     * Path the cached excelOperateDialog was built for. It decides whether the dialog can be
     * reused.
     */
    private String excelDialogPath;
    /**
     * Stays empty until initData loads the localized title. It is passed as the share title.
     */
    private String pageTitle="";

    /**
     * Shows the processing message before presenter.start(). After 200 ms, start may reload the
     * page itself if no load has happened yet.
     */
    private void initData() {
        showErrorMessage(getResources().getString(R.string.ocr_select_pic_dealing));
        pageTitle=getResources().getString(R.string.excel_form_title);

        presenter.start();
    }

    private void bindListeners() {
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openCrop();
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.rotate90(photoPreview.getIvContent());
            }
        });
    }

    /**
     * Views are looked up in contentView, the view passed to initContent, after the page layout
     * has been added to it.
     */
    private void bindViews(View contentView) {
        photoPreview = (PhotoPreview) contentView.findViewById(R.id.id_pv_excel_pic_preview);
        cropLayout = (LinearLayout) contentView.findViewById(R.id.id_ll_excel_pic_preview_crop);
        rotateLayout = (LinearLayout) contentView.findViewById(R.id.id_ll_excel_pic_preview_rotate);

        cropText = (TextView) contentView.findViewById(R.id.id_tx_excel_pic_preview_crop);
        rotateText = (TextView) contentView.findViewById(R.id.id_tx_excel_pic_preview_rotate);

        updateTexts();
    }

    /**
     * Runs from bindViews and again from onConfigurationChanged, so the labels are reread from
     * resources after a configuration change such as a new locale.
     */
    private void updateTexts() {
        presenter.updateView();

        setRightTextRes(R.string.excel_form_start_recognize);
        cropText.setText(R.string.ocr_edit_crop);
        rotateText.setText(R.string.ocr_edit_rotate);
    }

    public static ExcelPicFragment newInstance() {
        return new ExcelPicFragment();
    }

    /**
     * On any EmptyEvent the page data is reloaded. loadProjectData marks the data as loaded, so
     * the presenter's delayed check in start does not load it a second time.
     */
    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        Logger.debug("EBAllPageFileCreated!!");
        showLoading();
        if (null != presenter) {
            presenter.loadProjectData();
        }
    }

    /**
     * The event's count is used directly as the Excel language type.
     */
    @Subscribe
    public void onEventMainThread(CountHolder event) {
        Logger.debug("EBExcelLanguageSelect!!");
        if (null != presenter) {
            presenter.setLanguage(event.getCount());
        }
    }

    @Subscribe
    public void onEventMainThread(ProjectDocWithIndex event) {
        //本页面保存旋转结果时发出的事件（10014）不处理
        if (event.getIndex() < 0 || event.getIndex() == 10014) {
            Logger.debug("EBPreEditProjectDetailUpdate:not deal!! from=" + event.getIndex());
            return;
        }
        Logger.debug("EBPreEditProjectDetailUpdate!! from=" + event.getIndex());
        if (null != photoPreview) {
            // Clears any rotation left over from rotate90's animation, so the reloaded page starts
            // upright in the preview.
            photoPreview.getIvContent().setBaseRotation(0);
        }
        if (null != presenter) {
            presenter.loadProjectData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTexts();
    }

    @Override
    protected void onRightClick() {
        // Taps that ClickUtils sees as inside its 1000 ms window are dropped, so recognition is
        // not started twice.
        if (ClickUtils.isClickWithin(1000)) {
            return;
        }
        presenter.startRecognize();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * Returning true marks the back press as handled. The presenter decides whether to leave at
     * once or to ask first.
     */
    @Override
    public boolean onBackPressed() {
        presenter.onBackPressed();
        return true;
    }

    @Override
    public Activity hostActivity() {
        return getActivity();
    }

    @Override
    public void attachPresenter(ExcelPicPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The left title button behaves exactly like the back key.
     */
    @Override
    protected void onLeftClick() {
        presenter.onBackPressed();
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_excel_pic_preview);
        bindViews(contentView);
        initData();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built once and reused. It cannot be cancelled or closed by an outside touch, so one of its
     * two buttons must be chosen. Yes leaves for the capture screen; the No handler does nothing
     * itself.
     */
    @Override
    public void showNotSaveDialog() {
        Logger.debug("showNotSaveDataDialog");
        if (notSaveDialog == null) {
            notSaveDialog = new CommonDialog(hostActivity()).build().setTitle(getString(R.string.hint)).setMessage(getString(R.string.ocr_exit_tips))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButtonWhite(getString(R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.returnToCapture();
                        }
                    }).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        }
        notSaveDialog.show();
    }

    @Override
    protected void onMidClick() {
        // Same 1000 ms repeat guard as the right button.
        if (ClickUtils.isClickWithin(1000)) {
            return;
        }
        presenter.onFinishClicked();
    }

    /**
     * The share callbacks from here through showPasswordError, and hideLoading after them, have
     * empty bodies, so share progress changes nothing on this screen.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void showLinkCopied(String link) {

    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void onShareClosed() {

    }

    @Override
    public void onShareDeleted() {

    }

    @Override
    public void showShareUrl(String shareId) {

    }

    @Override
    public void onLinkCreated() {

    }

    @Override
    public void onLinkExpired() {

    }

    @Override
    public void showExpireTime(String sharePassword) {

    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo shareLinkInfo) {

    }


    @Override
    public void setPasswordRequired(boolean success) {

    }

    @Override
    public void showPasswordError(String errorMessage) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showPage(Page page) {
        // The presenter passes the first page of the pre-edit project.
        photoPreview.loadPageImage(page);
    }

    @Override
    public CloudShareView getShareView() {
        // The presenter uses this value to build its SharePresenter when the user shares the Excel
        // file.
        return this;
    }

    @Override
    public void onOcrFailed(String errorMsg, int errorCode, long coin) {
        // An empty or null errorMsg falls back to the generic recognition-failure text. Either
        // text is shown for 3000 ms after showLoading.
        Logger.debug(logTag, "ocrAnalyseFailed errorMsg=" + errorMsg);
        showLoading();
        showMessage(TextUtils.isEmpty(errorMsg)?getString(R.string.handler_page_recognizing_fail):errorMsg, 3000);
    }

    @Override
    public void onOcrMaxTimes(String tipMsg) {
        Logger.debug("ocrAnalyseMoreThanMaxTimes tipMsg=" + tipMsg);
        showLoading();
    }

    @Override
    public void showExcelOperateDialog(final String filePath) {
        Logger.debug("showExcelOperateDialog filePath="+filePath);
        // The tips string is the saved-file text, a space, the path, a space and the
        // watch-or-share text.
        String tips = getString(R.string.excel_file_has_saved) + " " + filePath + " " + getString(R.string.you_can_watch_or_share);
        // Built on first use and again whenever the file path changes. Otherwise the earlier
        // dialog is reused.
        if (excelOperateDialog == null || !TextUtils.equals(filePath, excelDialogPath)) {
            excelDialogPath = filePath;
            excelOperateDialog = new CommonDialog(getActivity()).build().setMessage(tips)
                    .setNegativeButton(getString(R.string.save_file_dir_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The open button dismisses the dialog before opening the file. The
                            // share button leaves the dialog showing.
                            excelOperateDialog.dismiss();
                            if(null!=presenter) {
                                presenter.openExcelFile(getActivity(), filePath);
                            }
                        }
                    })
                    .setPositiveButtonWhite(getString(R.string.project_left_slide_share), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(null!=presenter) {
                                presenter.shareExcelFile(getActivity(), pageTitle, filePath);
                            }
                        }
                    });

        }
        excelOperateDialog.show();
    }
}
