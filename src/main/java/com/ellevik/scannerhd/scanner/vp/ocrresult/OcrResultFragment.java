/*
 * Shows OCR text for a document in an editable field and an optional list of page images, and
 * wires a bottom bar (copy, crop/rotate, proofread, share, more menu, delete, translate, next) to
 * OcrResultPresenter calls. A presenter must be attached through attachPresenter before
 * initContent runs, because binding views and loading data both read it. initContent binds views,
 * reads the document detail, starts the presenter and requests pages, and only then installs click
 * listeners. The presenter answers through the OcrResultView callbacks such as showOcrText,
 * showPages, showSavedResult and onResultDeleted. A lazily built BaseOcrPresenter re-saves results
 * after a document change and can block back presses while it reports isOcrReady.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.util.Preconditions;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.view.ScrollListenChatInputEditText;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.ScreenUtils;
import app.file.StatusBarUtils;
import app.ocr.OcrLanguageHelper;
import app.ocr.result.OcrResultPicAdapter;
import app.ocr.result.OcrResultPresenter;
import app.ocr.result.OcrResultView;
import app.ocr.result2.OcrResultMorePopup;
import app.ocr2.BaseOcrPresenter;
import analytics.AnalyticsManager;
import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.wrapper.BlankHolderI;
import app.wrapper.EmptyEvent;
import logging.Logger;
import model.PageInfo;
import model3.Option;
import model.OcrSuccessEvent;
import mvp.Presenter;
import share.CloudShareView;
import ui.dialog.CommonDialog;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Acts as both the OCR result view for its presenter and the cloud share view, returning itself
 * from getShareHelper.
 */
public class OcrResultFragment extends BaseFragment<OcrResultPresenter> implements OcrResultView, CloudShareView {

    /**
     * Set true once the result is deleted and cleared again by showSaveError; while true the next
     * button does not save.
     */
    private boolean deleted = false;
    /**
     * Read from the presenter in loadData and null before that, so sharing and saving check it
     * first.
     */
    private ProjectDocDetail docDetail;

    /**
     * Built on the first showMorePopup call and reused afterwards, keeping its listeners.
     */
    private OcrResultMorePopup morePopupWindow;
    private ScrollListenChatInputEditText inputEditText;
    private LinearLayout copyLayout;
    private LinearLayout cropRotateLayout;
    private LinearLayout checkLayout;
    private LinearLayout fileLayout;
    private LinearLayout moreLayout;
    private LinearLayout deleteLayout;
    private LinearLayout nextLayout;
    private TextView languageTextView;
    private TextView checkTextView;
    private ImageView nextButton;
    private ImageView checkImageView;
    /**
     * Assigned only through attachPresenter, which rejects null.
     */
    private OcrResultPresenter presenter;
    private String copiedText;
    private View translationLayout;
    /**
     * Optional handler that may claim back presses and is told to handle back after a save.
     */
    private CommonOcrFragment.OcrBackHandler commonOcrCallback;
    /**
     * Set true by the batch view's doRecognize and false by its stopRecognizer and showPageStatus
     * callbacks.
     */
    private boolean batchOcring;
    /**
     * Created together with the adapter on the first showPages call that has ocring true.
     */
    private StaggeredGridLayoutManager gridLayoutManager;
    private RecyclerView resultRecyclerView;
    private OcrResultPicAdapter resultAdapter;

    /**
     * Set in initContent so the first onResume runs the reveal logic of onHiddenChanged(false),
     * since Android calls onHiddenChanged only when a fragment is hidden or shown later, not on
     * its first display.
     */
    private boolean resumePending;
    /**
     * Null until getBatchOcrView first runs, so onBackPressed, onResume and onStop all test it
     * before use.
     */
    private BaseOcrPresenter batchOcrView;
    /**
     * Set from outside; on the next reveal it makes onHiddenChanged refresh the icon and the
     * presenter result once, then it is cleared.
     */
    private boolean needsRefresh = false;

    private String getInputText() {
        return inputEditText.getText().toString();
    }

    /**
     * Builds the batch view once, using the presenter's type, index and task type, so it needs an
     * attached presenter. Its overrides route stop, status and recognize callbacks to this
     * fragment's loading, message and error display and track batchOcring.
     */
    private BaseOcrPresenter getBatchOcrView() {
        if (batchOcrView == null) {
            batchOcrView = new BaseOcrPresenter(getActivity(), presenter.getType(), presenter.getIndex(),
                    presenter.getTaskType(), true) {
                @Override
                public void stopRecognizer() {
                    batchOcring = false;
                    showLoading();
                }

                @Override
                public void showPageStatus(String info, int duration) {
                    batchOcring = false;
                    showMessage(info, duration);
                }

                @Override
                public void doRecognize(String task) {
                    batchOcring = true;
                    showErrorMessage(task);
                }
            };
        }
        return batchOcrView;
    }

    /**
     * Replaces any existing arguments with a new Bundle holding from_tag and
     * key_need_save_project; a null fragment is logged and left alone.
     */
    public static void putArguments(Fragment childFragment, int childTag, boolean isNeedSaveProject) {
        if (null == childFragment) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle args = new Bundle();
        args.putInt("from_tag", childTag);
        args.putBoolean("key_need_save_project", isNeedSaveProject);
        childFragment.setArguments(args);
    }

    @Override
    public void initContent(View root, Bundle savedInstanceState) {
        // Raised before anything else so the first onResume knows initial setup happened.
        resumePending = true;
        StatusBarUtils.setSystemBarColors(getViewActivity(), getResources().getColor(R.color.color_F5F6F7),
                getResources().getColor(R.color.white));
        addContentLayout(R.layout.page_ocr_scan_result);
        // Views are bound before loadData so any view callback the presenter makes while loading
        // finds its fields set, and listeners are added last so no click reaches a half-built
        // screen.
        initViews();
        loadData();
        setupClickListeners();
    }

    @Override
    protected String createPageTag() {
        return "recgResultWord";
    }

    private void initViews() {
        setupLanguageListener();
        setTitleBarVisibility(View.GONE);
        setRightIcon(R.drawable.icon_share_dark);
        inputEditText = ((ScrollListenChatInputEditText) findChildView(R.id.id_et_ocr_scan_result));
        copyLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_result_copy);
        cropRotateLayout = (LinearLayout) findChildView(R.id.id_ll_crop_rotate);
        checkLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_result_check);
        fileLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_result_file);
        moreLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_result_more);
        deleteLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_result_delete);
        nextLayout = (LinearLayout) findChildView(R.id.ll_next);
        nextButton = (ImageView) findChildView(R.id.btn_next);
        translationLayout = findChildView(R.id.ll_translation);
        // Must come after nextButton is bound, or it does nothing. It also reads the presenter, so
        // attachPresenter must already have been called.
        updateCheckIcon();
        // Bound after updateCheckIcon, which does not use them; showLoading(boolean) needs both.
        checkTextView = (TextView) findChildView(R.id.id_tv_ocr_result_check);
        checkImageView = (ImageView) findChildView(R.id.id_img_ocr_result_check);
        inputEditText.setRightDrawableVisible(false);
        resultRecyclerView = (RecyclerView) findChildView(R.id.id_rv_all_scan_result);
        // Saves the current editor text with mode 1, but only after the document detail has loaded
        // and while the result is not deleted.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != docDetail && !deleted) {
                    presenter.saveOcrResult(getContext(), docDetail, getInputText(), 1);
                }
            }
        });
    }

    public static OcrResultFragment newInstance() {
        return new OcrResultFragment();
    }

    /**
     * A null map is replaced by an empty one so the analytics call always receives a map.
     */
    private void trackEvent(String event, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        AnalysisManager.eventActionWithMap(event, params);
    }

    private void loadData() {
        // The document detail is captured before start so later share and save calls can use it.
        docDetail = presenter.getDocDetail();
        presenter.start();
        requestData();
    }

    private void requestData() {
        presenter.loadOcrPages();
    }

    private void setupLanguageListener() {
        View midView = findChildView(R.id.mid_tv);
        languageTextView = (TextView) findChildView(R.id.tv_lang);
        // Taps within 200 ms of the previous one are ignored. The shown language label is handed
        // to setLastLanguage before the settings screen opens; onResume calls syncLanguage when
        // the user comes back.
        midView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                presenter.setLastLanguage(languageTextView.getText().toString());
                OcrLanguageSettingActivity.launch(getActivity());
            }
        });
    }

    /**
     * Dismisses the popup first, then re-recognizes or deletes. This delete path calls
     * deleteOcrResult directly, without the confirmation dialog the bottom bar's delete button
     * shows.
     */
    OcrResultMorePopup.ActionListener popupClickListener = new OcrResultMorePopup.ActionListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            morePopupWindow.dismiss();
            if (id == R.id.layout_re_recognize) {
                // 重新识别
                trackEvent("ocrAgain", null);
                showErrorMessage(getString(R.string.handler_page_recognizing));
                presenter.reRecognize(getActivity());
            } else if (id == R.id.layout_delete) {
                presenter.deleteOcrResult(getActivity());
            }
        }
    };

    private void showMorePopup() {
        final View showAtView = moreLayout;
        // Posted to the anchor view so it runs after layout. The fragment may have been detached
        // by then, which is why the activity is checked.
        showAtView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (null == activity) {
                    Logger.error("showCreateMoreSelectPopWin:activity is null>error!");
                    return;
                }
                // Minimum popup size is 160 by 110 dp, converted to pixels for this screen.
                int popMinWidth = ScreenUtils.dpToPx(activity, 160.0F);
                int popMinHeight = ScreenUtils.dpToPx(activity, 110.0F);
                if (null == morePopupWindow) {
                    morePopupWindow = new OcrResultMorePopup(activity,
                            popupClickListener, popMinWidth, popMinHeight);
                    // Losing focus dismisses the popup, and each dismissal restores full window
                    // alpha.
                    morePopupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) { //失去焦点  隐藏
                                morePopupWindow.dismiss();
                            }
                        }
                    });
                    morePopupWindow.setFocusable(true);
                    morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setWindowAlpha(1.0f);
                        }
                    });
                }
                // The popup is placed above the more button. The anchor's window position is
                // shifted left by 100 px and up by the measured menu height plus 10 px; an anchor
                // at (900, 1800) with a 300 px menu gives (800, 1490).
                int[] location = new int[2];
                showAtView.getLocationInWindow(location);
                int anchorX = location[0];
                int anchorY = location[1];

                int menuHeight = 0;
                View menuView = morePopupWindow.getMenuView();
                if (menuView != null) {
                    // Measuring before showing gives the menu height the offset needs; without a
                    // menu view the height stays 0 and the popup sits 10 px above the anchor.
                    menuView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    menuView.getMeasuredWidth();
                    menuHeight = menuView.getMeasuredHeight();
                }
                morePopupWindow.showAtLocation(showAtView, Gravity.TOP | Gravity.LEFT, anchorX - 100, anchorY - menuHeight - 10);
                morePopupWindow.update();
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press. The batch view is checked first, then the common
        // OCR handler, and only then the base fragment's default handling.
        if (batchOcrView != null && batchOcrView.isOcrReady()) {
            Logger.debug("onBackPressed:mBatchOcrView ocring!");
            return true;
        }

        if (commonOcrCallback != null && commonOcrCallback.canHandleBack()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void onLeftClick() {
        // Reuses the back logic and drops its return value.
        onBackPressed();
    }

    @Override
    protected void onRightClick() {
        trackEvent("ocrList", null);
        AnalysisManager.eventAction("ocrTextShare");
        if (null != docDetail) {
            shareText();
        }
    }

    @Override
    public void showPages(boolean ocring, List<PageInfo> pageInfos) {
        // When ocring is false the image list is only hidden. Otherwise it is shown, and the
        // adapter, a one-column vertical staggered grid, is created and filled with pageInfos only
        // on the first such call; later calls just make the list visible.
        if (!ocring) {
            resultRecyclerView.setVisibility(View.GONE);
            return;
        }
        resultRecyclerView.setVisibility(View.VISIBLE);
        if (resultAdapter == null) {
            resultAdapter = new OcrResultPicAdapter(getActivity());
            if (gridLayoutManager == null) {
                gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            }
            resultRecyclerView.setLayoutManager(gridLayoutManager);
            resultRecyclerView.setAdapter(resultAdapter);
            resultAdapter.setPages(pageInfos);
            resultAdapter.notifyDataSetChanged();
        }

    }

    private void shareText() {
        if (null != docDetail) {
            // Shares whatever is in the editor now, including user edits, not the text first
            // recognized.
            presenter.showShareDialog(getActivity(), inputEditText.getText().toString(), docDetail);
        }
    }

    private void setupClickListeners() {
        cropRotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps within 200 ms of the last one, then opens BatchCropActivity with
                // the presenter's type and page count.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                BatchCropActivity.start(getContext(), 7, -1,
                        presenter.getType(),
                        presenter.getPageCount(), null);
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickUtils.isClickWithin(300);
                trackEvent("ocrTextCopy", null);
                // Keeps the copied text in copiedText, puts it on the clipboard, confirms with a
                // toast and logs a copy event on the function-bar analytics key.
                copiedText = inputEditText.getText().toString();
                ClipboardUtils.copyText(getActivity(), copiedText);
                showToastResource(R.string.copy_already);
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "copy");
                Analytics.trackEvent("scannerHD_psc_ocrResult_funcBar_ocrFuncBar", map);
            }
        });

        translationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 300 ms of the previous one are ignored, so translation opens only
                // once per burst.
                if (ClickUtils.isClickWithin(300)) {
                    return;
                }
                presenter.openTranslation();
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "translate");
                Analytics.trackEvent("scannerHD_psc_ocrResult_funcBar_ocrFuncBar", map);
            }
        });
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the proofread tap and then asks the presenter to toggle the result view.
                AnalyticsManager.getInstance().logEvent("cOCRProof", null);
                presenter.toggleOcrResult();
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "check");
                Analytics.trackEvent("scannerHD_psc_ocrResult_funcBar_ocrFuncBar", map);
            }
        });
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms; only the positive button calls
                // deleteOcrResult and logs the delete event.
                new CommonDialog(getActivity()).build()
                        .setTitle(getResources().getString(R.string.hint))
                        .setMessage(getResources().getString(R.string.comfirm_to_delete_ocr_result))
                        .setNegativeButton("", null)
                        .setPositiveButtonWhite(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.deleteOcrResult(getActivity());
                                Map<String, Object> map = new HashMap<>(1);
                                map.put("type", "delete");
                                Analytics.trackEvent("scannerHD_psc_ocrResult_funcBar_ocrFuncBar", map);
                            }
                        })
                        .show();
            }
        });
        inputEditText.setmOnOperateListener(new ScrollListenChatInputEditText.OnOperateListener() {
            @Override
            public void onClick() { // 点击弹开键盘
                showKeyboard(inputEditText, getActivity());
            }

            @Override
            public void onScroll() { // 滑动收回键盘
                hideKeyboardFromView(inputEditText, getContext());
                inputEditText.clearFocus();
            }
        });
    }

    @Override
    public void showOcrText(String text) {
        this.inputEditText.setText(text);
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Despite the name, this sets the proofreading button state: selected shows the select
     * drawable with an orange label, otherwise the normal drawable with a black label. Bounds are
     * set to each drawable's intrinsic size.
     */
    @Override
    public void showLoading(boolean selected) {
        if (selected) {
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_result_proofreading_select);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            checkImageView.setBackground(drawable);
            checkTextView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_result_proofreading_normal);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            checkImageView.setBackground(drawable);
            checkTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void setLanguageName(String name) {
        // Ignored until setupLanguageListener has bound the label.
        if (languageTextView != null) {
            languageTextView.setText(name);
        }
    }

    @Override
    public void showDocChanged() {
        // Reads the OCR language, or auto, on Bolts' background executor, then passes it with the
        // presenter's current page to the batch view's saveResult with true.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return OcrLanguageHelper.getLanguageOrAuto();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> data) {
                getBatchOcrView().saveResult(true, presenter.getCurrentPage(), data.getResult());
                return null;
            }
        });
    }

    @Override
    public void showSavedResult(int mode, String keepText) {
        // The common OCR handler gets its back handling first. Only mode 2 writes keepText back
        // into the editor; other modes leave the text unchanged.
        if (commonOcrCallback != null) {
            commonOcrCallback.handleBack();
        }
        showLoading();
        if (mode == 2) {
            inputEditText.setText(keepText);
        }

    }

    @Override
    public void showSaveError() {
        // Clears the deleted flag so the next button can save again after a failed save.
        deleted = false;
        showLoading();
    }

    @Override
    public void onResultDeleted() {
        trackEvent("ocrTextDel", null);
        // Needs docDetail to be loaded. It posts an Option with the document identifier so other
        // subscribers can react, then marks the result deleted before finishing the host activity.
        EventBus.getDefault().post(new Option(docDetail.getIdentifier(), null, false));
        deleted = true;
        getActivity().finish();
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(OcrResultPresenter newPresenter) {
        // Must run before initContent, since initViews, updateCheckIcon and loadData all
        // dereference the presenter.
        presenter = Preconditions.checkNotNull(newPresenter);
    }

    @Override
    public void setPasswordRequired(boolean required) {

    }

    @Override
    public void showPasswordError(String message) {

    }

    @Override
    public void onLinkCreated() {

    }

    @Override
    public void onShareClosed() {
        // A closed share is reported as an upload failure, shown for 3000 ms.
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void showExpireTime(String message) {
        showMessage(message, 3000);
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo info) {

    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void showShareUrl(String url) {

    }

    @Override
    public void showLinkCopied(String message) {
        showSuccessToast(message, 3000);
    }

    @Override
    public void onShareDeleted() {

    }

    @Override
    public void onLinkExpired() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Restarts the presenter for the new intent without requesting pages again.
     */
    public void handleNewIntent(Intent intent) {
        Logger.debug(logTag, " onNewIntent: ");
        presenter.start();
    }

    /**
     * The presenter may be null here. updateCheckIcon touches it only once nextButton is bound,
     * which happens only after a presenter was attached.
     */
    public void refreshState() {
        if (presenter != null) {
            presenter.initOcrResult();
        }
        updateCheckIcon();
    }

    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
    }

    @Subscribe
    public void onEventMainThread(BlankHolderI event) {
        // Finishes the host activity only while the fragment still has one.
        if (getViewActivity() != null) {
            getViewActivity().finish();
        }
    }

    @Subscribe
    public void onEventMainThread(OcrSuccessEvent event) {
        // Each successful OCR event restarts the presenter so the shown result is reloaded.
        presenter.start();
    }


    @Override
    public CloudShareView getShareHelper() {
        return this;
    }

    /**
     * Shows the check icon when the presenter is auto-saving or editable, and the edit-check icon
     * otherwise; it does nothing before nextButton is bound.
     */
    public void updateCheckIcon() {
        if (nextButton != null) {
            if (presenter.isAutoSave() || presenter.isEditable()) {
                nextButton.setImageResource(R.drawable.ic_check_btn);
            } else {
                nextButton.setImageResource(R.drawable.ic_page_edit_check);
            }
        }
    }

    public void setCommonOcrCallback(CommonOcrFragment.OcrBackHandler commonOcrCallback) {
        this.commonOcrCallback = commonOcrCallback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inputEditText != null) {
            // Hides the keyboard tied to the editor so it does not stay open after the view is
            // gone.
            hideKeyboardFromView(inputEditText, getActivity());
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each reveal a pending refresh is applied once, then a recognize event is logged with
        // the page name from the presenter index and the text type.
        if (!hidden) {
            if (needsRefresh) {
                updateCheckIcon();
                presenter.initOcrResult();
                needsRefresh = false;
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("source", ReportLabels.pageName(presenter.getIndex()));
            map.put("type", ReportLabels.txtType);
            Analytics.trackEvent("scannerHD_psc_recognize", map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reveal logic once on the first resume after initContent, because no
        // onHiddenChanged call comes for the initial display.
        if (resumePending) {
            resumePending = false;
            onHiddenChanged(false);
        }
        if (batchOcrView != null) {
            batchOcrView.setPaused(true);
        }
        Logger.debug(logTag, "onResume: ");
        // Runs on every resume, including the return from the language settings screen opened by
        // the title tap.
        presenter.syncLanguage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes false to the batch view's setPaused when the fragment stops, while onResume
        // passes true.
        if (batchOcrView != null) {
            batchOcrView.setPaused(false);
        }
    }

}
