/*
 * Hosts the text, Word and Excel OCR result pages and a loading page as child fragments, and swaps
 * between them under a tab strip in the title bar. The presenter is attached first. initContent
 * then builds each child page with its own presenter, seeded from OcrPresenter getters, and only
 * after that starts the OcrPresenter. The presenter drives the screen through OcrView calls such
 * as showWordLoading, switchOcrPage and refreshAllViews. The isLoading flag tells the title bar,
 * the back handling and the delayed page switch whether the loading page is current. Back presses
 * from the child pages come back in through OcrBackHandler.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.CommOcrPageTab;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.OcrResultFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.loading.OcrLoadingFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.loading.OcrLoadingPresenterImpl;
import com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr.WordOcrResultFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr.WordOcrPresenterImpl;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form.ExcelFromFragment;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form.ExcelFromPresenterImpl;

import analytics.AnalyticsManager;
import ui.dialog.CommonDialog;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.EmptyEvent;
import app.wrapper.PageModeBox;
import app.wrapper.TaggedFlags;
import logging.Logger;
import mvp.Presenter;
import app.ocr.result.OcrResultPresenterImpl;
import bolts.Task;
import bolts.Continuation;
import app.file.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class CommonOcrFragment extends BaseFragment<OcrPresenter> implements OcrView {

    private static final String TAG = CommonOcrFragment.class.getSimpleName();
    private OcrPresenter presenter;
    private OcrResultFragment ocrResultFragment;
    private CommonDialog backDialog;
    private OcrResultPresenterImpl resultPresenter;
    private WordOcrResultFragment wordOcrResultFragment;
    private WordOcrPresenterImpl wordPresenter;
    private OcrLoadingFragment loadingFragment;
    private OcrLoadingPresenterImpl loadingPresenter;
    private ExcelFromFragment excelFragment;
    private ExcelFromPresenterImpl excelPresenter;
    private CommOcrPageTab pageTab;
    /**
     * Set true by showLoadingUi and false by showOcrResultUi; hideLoading, onBackPressed, onResume
     * and the delayed switch in switchFragment all branch on it.
     */
    private boolean isLoading;

    /**
     * Given to the text, Word and Excel pages so that their back events are handled by this
     * fragment.
     */
    public interface OcrBackHandler {
        boolean canHandleBack();
        void handleBack();
    }

    /**
     * Package-private; other code gets instances through newInstance.
     */
    CommonOcrFragment() {
    }

    private OcrBackHandler ocrBackHandler = new OcrBackHandler() {
        @Override
        public boolean canHandleBack() {
            // onBackPressed returns true in every branch, so this always reports the back event as
            // handled.
            return CommonOcrFragment.this.onBackPressed();
        }

        @Override
        public void handleBack() {
            presenter.onBackPressedHandled();
        }
    };
    /**
     * presenter must already be attached, because initFragments reads its getters. startPresenter
     * runs last so the presenter finds every child page and presenter in place.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        addContentLayout(R.layout.layout_common_ocr);
        setTitleBarBackground(R.color.color_F5F6F7);
        initFragments();
        startPresenter();
    }

    /**
     * The dialog is built once and then reused. On confirm, from type 4 saves, closes capture pages
     * and reopens capture in the same folder. From type 26 only saves. Every other type leaves
     * without saving and goes back to the project list.
     */
    private void showCancelDialog() {
        Logger.log("showCancelDialog");
        if (backDialog == null) {
            backDialog = new CommonDialog(getActivity()).build().setTitle(getString(R.string.str_convert_unsave_tip))
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backDialog.dismiss();
                            // The cancel button only closes the dialog and logs an exit event with
                            // type "1"; the screen stays open.
                            Map<String, String> exitOcrEvent = new HashMap<>(4);
                            exitOcrEvent.put("type", "1");
                            AnalyticsManager.getInstance().logEvent("aExitPre",exitOcrEvent);

                        }
                    })
                    .setPositiveButtonWhite(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (presenter.getOcrType() == 4) {
                                presenter.saveAndExit(Activity.RESULT_OK, getHostActivity());
                                EventBus.getDefault().post(new CloseCapturePageEvent());
                                getActivity().finish();
                                // Capture is reopened only when a document detail exists, since
                                // its folder id is needed.
                                if (presenter.getProjectDocDetail() != null) {
                                    CaptureActivity.startCaptureInFolderById(getActivity(), presenter.getDocumentType(), presenter.getProjectDocDetail().getFolderIdStr(), 4);
                                }
                            }else if(presenter.getOcrType() == 26){
                                presenter.saveAndExit(Activity.RESULT_OK, getHostActivity());
                                getActivity().finish();

                            }else {
                                getActivity().finish();
                                presenter.backToProjectList();
                            }


                        }
                    });
        }
        backDialog.show();
    }

    /**
     * Hides all four pages in the same transaction that adds or shows f, so only one child page is
     * visible after the commit. A page is added to fragment_container the first time it is shown
     * and reused afterwards.
     */
    private void showFragment(Fragment f) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragment(ocrResultFragment, transaction);
        hideFragment(wordOcrResultFragment, transaction);
        hideFragment(excelFragment, transaction);
        hideFragment(loadingFragment, transaction);

        if (!f.isAdded()) {
            transaction.add(R.id.fragment_container, f);
        } else {
            transaction.show(f);
        }
        transaction.commit();
    }

    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        // Skips pages that are not created yet or not added yet, since a page is only added when
        // it is first shown.
        if (fragment != null && fragment.isAdded()) {
            transaction.hide(fragment);
        }
    }

    private void startPresenter() {
        presenter.start();
    }

    /**
     * The tab starts on the presenter's selected position, and its three callbacks pass 0, 1 and 2
     * to selectOcrPage for the text, Word and Excel tabs.
     */
    private void initPageTab() {
        pageTab = new CommOcrPageTab(getContext());
        pageTab.setCurrentSelectedIndex(presenter.getSelectedOcrPos());
        pageTab.setListener(new CommOcrPageTab.OcrTabListener() {
            @Override
            public void onTxtTabSelected() {
                presenter.selectOcrPage(0);
            }

            @Override
            public void onWordTabSelected() {
                presenter.selectOcrPage(1);
            }

            @Override
            public void onExcelTabSelected() {
                presenter.selectOcrPage(2);
            }
        });
        setMidContentView(pageTab);
    }
    /**
     * Each result page gets its own presenter, seeded with the OcrPresenter's current text, paths,
     * source ids and unsaved-changes state. None is added to the container here; switchFragment
     * adds it when it is first needed.
     */
    private void initFragments() {
        initPageTab();
        ocrResultFragment = OcrResultFragment.newInstance();
        ocrResultFragment.setCommonOcrCallback(ocrBackHandler);
        resultPresenter = new OcrResultPresenterImpl(ocrResultFragment, presenter.getFromTag(),
                presenter.getOcrType(), presenter.getDocumentType(), presenter.getPageId(), presenter.hasUnsavedChanges());
        excelFragment= ExcelFromFragment.newInstance();
        excelFragment.setListener(ocrBackHandler);
        excelPresenter = new ExcelFromPresenterImpl(excelFragment, presenter.getOcrType(), presenter.getFromTag());
        excelPresenter.setSource(presenter.getExcelSourceId(), presenter.getExcelResultText(), presenter.hasUnsavedChanges(), presenter.isFromCapture());

        wordOcrResultFragment = WordOcrResultFragment.newInstance();
        wordOcrResultFragment.setCommonOcrListener(ocrBackHandler);
        wordPresenter = new WordOcrPresenterImpl(wordOcrResultFragment, presenter.getOcrType());
        wordPresenter.configure(presenter.getWordSourceId(), presenter.getWordResultText(),
                presenter.getWordResultPath(), presenter.hasUnsavedChanges(),
                presenter.getFromTag(), presenter.isFromCapture());
        loadingFragment = OcrLoadingFragment.newInstance();
        loadingPresenter = new OcrLoadingPresenterImpl(loadingFragment);
    }

    /**
     * Returns early when the fragment is detached; isLoading then stays unchanged.
     */
    private void showOcrResultUi() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        setTitleBarBackground(R.color.color_F5F6F7);
        StatusBarUtils.setSystemBarColors(activity,
                getResources().getColor(R.color.color_F5F6F7),
                getResources().getColor(R.color.white));
        this.isLoading = false;
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        pageTab.setVisibility(View.VISIBLE);
        setMidCharSequence("");
        showMidContent();
    }

    /**
     * Uses a white title bar, a close icon and a text title in place of the tabs; the colours and
     * tabs come back in showOcrResultUi.
     */
    private void showLoadingUi(int stringRes) {
        Logger.debug(TAG, " loading start: ");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        setTitleBarBackground(R.color.white);
        StatusBarUtils.setSystemBarColors(activity,
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white));

        this.isLoading = true;
        setLeftIcon(R.drawable.ic_close_dark);
        pageTab.setVisibility(View.GONE);
        getSelectedOcrPos();

        setMidText(stringRes);
    }

    public static CommonOcrFragment newInstance() {
        return new CommonOcrFragment();
    }


    /**
     * The loading page appears at once. Any other page appears only 500 ms after
     * loadingFragment.onFinish(). If a loading switch follows within that window, loading stays
     * shown and the delayed page is skipped.
     */
    private void switchFragment(final Fragment f) {
        if (f instanceof OcrLoadingFragment) {
            showFragment(f);
        } else {
            loadingFragment.onFinish();
            // let the loading fragment finish before switching away from it
            Task.delay(500L)
                    .continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) {
                            // isLoading is read on the UI thread when the delay ends, not when it
                            // is scheduled. A loading page shown during the 500 ms therefore wins
                            // over the older switch.
                            if (!isLoading) {
                                showFragment(f);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void hideLoading() {
        if (isLoading) {
            Logger.debug(TAG, "end loading: ");
            showOcrResultUi();
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void refreshResult() {
        // Only refreshes the text page while it is visible; hidden pages rely on the needs-refresh
        // flags set in refreshResultFragments and updateExcelOcr.
        if (ocrResultFragment != null && !ocrResultFragment.isHidden()) {
            ocrResultFragment.refreshState();
        }
    }

    public void handleNewIntent(Intent intent) {
        if (ocrResultFragment != null) {
            ocrResultFragment.handleNewIntent(intent);
        }
    }

    /**
     * Only marks the text page for a later refresh and passes the unsaved-changes state to its
     * presenter as auto-save; nothing is redrawn here.
     */
    public void refreshResultFragments(boolean hasUnsavedChanges) {

        if (ocrResultFragment != null) {
            ocrResultFragment.setNeedsRefresh(true);
        }
        if (resultPresenter != null) {
            resultPresenter.setAutoSave(hasUnsavedChanges);
        }
    }

    @Override
    public void attachPresenter(OcrPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showOcrResult() {
        refreshResultFragments(presenter.hasUnsavedChanges());
        updateExcelOcr(presenter.getExcelResultText(),
                presenter.hasUnsavedChanges(),
                presenter.isFromCapture());
        updateWordOcr(presenter.getWordResultText(), presenter.getWordResultPath(),
                presenter.hasUnsavedChanges(), presenter.isFromCapture());
        if (ocrResultFragment != null) {
            ocrResultFragment.updateCheckIcon();
        }
    }
    @Override
    public void setTabsEnabled(boolean enable) {
        setRightVisibility(View.GONE);
    }
    @Override
    public void refreshAllViews() {
        showOcrResult();
        switchOcrPage(pageTab.getCurrentSelectedOcrPos());
        hideLoading();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }
    @Override
    public void showComplete(ProjectDocDetail docDetail) {
        presenter.saveAndExit(10005, getActivity());
        EventBus.getDefault().post(new CloseCapturePageEvent());
        EventBus.getDefault().post(new TaggedFlags(true));
        CompleteActivity.startProjectEdit(getActivity(), getSelectedOcrPos(),
                docDetail.getIdentifier(), 7,
                4, docDetail.getFolderIdStr());
        getActivity().finish();
    }

    @Override
    public void closeView() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void updateWordOcr(String ocrText, String originalImagePath, boolean hasUnsavedChanges, boolean isFromCapture) {
        // Only acts once initFragments has run; the source id and from tag always come from the
        // presenter, not from the arguments.
        if (wordPresenter != null) {
            wordOcrResultFragment.setNeedRefresh(true);
            wordPresenter.configure(presenter.getWordSourceId(), ocrText,
                    originalImagePath, hasUnsavedChanges, presenter.getFromTag(), isFromCapture);
        }
    }

    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        if (pageTab.getCurrentSelectedOcrPos() == CommOcrPageTab.OCR_TAB_TXT) {
            presenter.retryOcrResult();
        }

        if (pageTab.getCurrentSelectedOcrPos() == CommOcrPageTab.OCR_TAB_WORD) {
            presenter.retryWordOcr();
        } else if (pageTab.getCurrentSelectedOcrPos() == CommOcrPageTab.OCR_TAB_EXCEL) {
            presenter.retryExcelOcr();
        }

        presenter.onOcrFinished();
    }

    @Override
    public void switchOcrPage(int pos) {
        BaseFragment page = null;
        if (pos == CommOcrPageTab.OCR_TAB_TXT) {
            page = ocrResultFragment;
        } else if (CommOcrPageTab.OCR_TAB_WORD == pos) {
            page = wordOcrResultFragment;
        } else if (CommOcrPageTab.OCR_TAB_EXCEL == pos) {
            page = excelFragment;
        } else {
            return;
        }

        switchFragment(page);
    }

    @Override
    public void showWordLoading(String msg, int percentage) {
        Logger.debug(TAG, " show word loading: ");
        loadingPresenter.setFakeBase(percentage);
        loadingPresenter.setDocType(1);
        showLoadingUi(R.string.str_convert_word);
        switchFragment(loadingFragment);
    }

    @Override
    public void updateExcelOcr(String excelResultText, boolean hasUnsavedChanges, boolean isFromCapture) {
        if (excelFragment != null) {
            excelFragment.setNeedsRefresh(true);
        }
        if (excelPresenter != null) {
            excelPresenter.setSource(presenter.getExcelSourceId(), excelResultText,
                    hasUnsavedChanges, presenter.isFromCapture());
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isLoading) {
            presenter.cancelOcrTask();
            switchOcrPage(pageTab.getCurrentSelectedOcrPos());
            showOcrResultUi();
        } else if (presenter.hasUnsavedChanges()) {
            showCancelDialog();
        } else {
            Activity activity = getHostActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        return true;
    }

    @Override
    public void showExcelLoading(String msg, int percentage) {
        loadingPresenter.setDocType(2);
        loadingPresenter.setFakeBase(percentage);
        showLoadingUi(R.string.str_convert_excel);
        switchFragment(loadingFragment);
    }

    @Override
    public int getSelectedOcrPos() {
        return pageTab != null ? pageTab.getCurrentSelectedOcrPos() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageTab != null) {
            pageTab.setCurrentSelectedIndex(pageTab.getCurrentSelectedOcrPos());
        }
        if (isLoading) {
            switchFragment(loadingFragment);
        }
        presenter.resumeOcr();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Subscribe
    public void onEventMainThread(PageModeBox modeBox) {
        if (modeBox == null) {
            return;
        }

        if (modeBox.isModeThree()) {
            presenter.setCurrentPage(modeBox.getPage());
        }
    }
}
