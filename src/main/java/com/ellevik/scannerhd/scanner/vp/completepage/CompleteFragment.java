/*
 * Drives a completion page for one document: it shows the document's title, file count, preview
 * and source images, OCR and translation buttons, a banner and a folder link. It forwards user
 * actions and EventBus events to the CompletePresenter stored by attachPresenter, which must be
 * called before initContent. initContent inflates the layout, binds views through initViews and
 * then calls presenter.initData. onResume restarts the presenter and refreshes the detail each
 * time the page comes back. As a CloudShareView it also turns share callbacks into messages,
 * toasts and a link-share dialog, and two preference flags read at start decide whether
 * onPageShown asks the presenter to load data.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.ellevik.scannerhd.scanner.view.LinkShareDialog;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.OcrResultActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.projects.moveproject.MoveToFolderActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.TextPaintUtil;
import app.state.IntValue;
import events.ShareLinkUpdatedEvent;
import events.DetailRefreshEvent;
import app.wrapper.DocumentEntry;
import app.wrapper.StringHolder;
import account.AppConfigPrefs;
import account.UserConfigPrefs;
import analytics.storage.Analytics;
import input.EditTextWatcher;
import logging.Logger;
import model4.CountHolder;
import mvp.Presenter;
import share.CloudShareView;
import sysconfig.SystemConfigManager;
import ui.dialog.RenameDialog;
import ui.dialog.Toaster;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class CompleteFragment extends BaseFragment<CompletePresenter> implements CompleteView, CloudShareView {

    private TextView titleText;
    private TextView folderNameText;
    private NestedScrollView scrollView;
    private ViewGroup rootLayout;
    private ImageView textImage;
    private ImageView tableImage;
    private ImageView wordImage;
    private ImageView translationImage;
    private View editAgainView;
    private TextView fileCountText;
    private ImageView previewImage;
    private Banner banner;
    private ImageView sourceImage;
    private CompletePresenter presenter;
    /**
     * Set only at the end of showRenameFileDialog. dismissRenameDialog and the dialog's dismiss
     * listener read it, and it keeps pointing at the last dialog after that dialog is dismissed.
     */
    private RenameDialog renameDialog = null;

    /**
     * Read once in initContent from AppConfigPrefs. Together with hadClickedDir, it decides
     * whether onPageShown calls presenter.loadData.
     */
    private boolean isFirstTime = false;

    /**
     * Read in initContent together with isFirstTime. openMoveToFolder changes only the stored
     * preference, not this field, so the change takes effect for the next instance of the page.
     */
    private boolean hadClickedDir = false;

    /**
     * Formats link_copy_content with the URL as its first argument and the app name as its second,
     * then puts the result on the clipboard. A null or empty URL copies nothing.
     */
    private void copyShareLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String shareText = String.format(getString(R.string.link_copy_content), url, getString(R.string.app_name));
        ClipboardUtils.copyText(getActivity(), shareText);
    }

    @Subscribe
    public void onEventMainThread(DetailRefreshEvent event) {
        presenter.refreshDetail();
    }

    /**
     * Only the values 8 and 9 are handled and any other IntValue is ignored. For example, a posted
     * IntValue of 8 calls presenter.onEditCompleted, and 9 calls onDocumentEvent.
     */
    @Subscribe
    public void onEventMainThread(IntValue value) {
        if (value.getValue() == 8) {
            presenter.onEditCompleted();
        } else if (value.getValue() == 9) {
            presenter.onDocumentEvent();
        }
    }

    @Subscribe
    public void onEventMainThread(StringHolder value) {
        // moveDocuments receives the value even when it is null, but the success toast appears
        // only for a non-null folder id.
        presenter.moveDocuments(value.getValue());

        if(value.getValue() != null) {
            showResultToast(getString(R.string.move_documents_success), true);
        }
    }

    @Subscribe
    public void onEventMainThread(DocumentEntry entry) {
        Logger.debug(logTag, "onEventMainThread:EBRenameProject");
        // Only an enabled entry whose document is a ProjectDocDetail updates the title. titleText
        // stays null until initViews runs, hence the null check.
        if (entry.isEnabled()) {
            ScannerDocumentPojo pojo = entry.getDocument();
            if (pojo instanceof ProjectDocDetail) {
                if(titleText != null){
                    titleText.setText(pojo.getTitle());
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CountHolder holder) {
        // Every CountHolder event, whatever it carries, triggers onProjectSynced.
        presenter.onProjectSynced();
    }

    /**
     * Takes no arguments. The presenter must still be supplied through attachPresenter before
     * initContent runs.
     */
    public static CompleteFragment newInstance() {
        return new CompleteFragment();
    }

    /**
     * Does nothing until the first rename dialog has been shown.
     */
    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void initContent(View root, Bundle savedInstanceState) {
        // Both flags are read once per instance, before the views exist, and later preference
        // changes do not update them.
        isFirstTime = AppConfigPrefs.isFirstTimeEnterCompletePage();
        hadClickedDir = AppConfigPrefs.isHadClickedCompleteDir();
        addContentLayout(R.layout.fragment_complete);
        initViews();
        // initData runs after initViews, so getPreviewImage and getSourceImage already return
        // bound views rather than null.
        presenter.initData();
    }

    @Override
    public void attachPresenter(CompletePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only the base class title bar is hidden here. The share container is left as it is.
     */
    private void hideShareView() {
        setTitleBarVisibility(View.GONE);
    }

    /**
     * Each step binds views by id from the layout added in initContent, so this must run after
     * addContentLayout.
     */
    private void initViews() {
        rootLayout = (ViewGroup) findChildView(R.id.complete_root);
        hideShareView();
        initEditButtons();
        initNextStepButtons();
        initTitleAndScroll();
        initBanner();
    }

    private void initBanner() {
        banner = (Banner) findChildView(R.id.banner);
        // Lets the Banner library tie its own behavior to this fragment's lifecycle.
        banner.addBannerLifecycleObserver(this);
        // The banner shows only when the presenter has at least one entry and feature six is
        // enabled. Otherwise it is hidden and no adapter is set. The adapter receives the list
        // from a second call to getBannerData.
        if (CollectionUtils.isNotEmpty(presenter.getBannerData()) && SystemConfigManager.isFeatureSixEnabled()) {
            Analytics.trackEvent("scannerHD_psc_complete_banner_banner1",null);
            banner.setVisibility(View.VISIBLE);
            CompleteBannerAdapter bannerAdapter = new CompleteBannerAdapter(presenter.getBannerData());
            bannerAdapter.setOnBannerClickListener(new CompleteBannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(SystemConfig.BannerData bannerData) {
                    // Null entries are dropped here and never reach the presenter.
                    if (bannerData == null) {
                        return;
                    }

                    presenter.onBannerClicked(bannerData);
                }
            });
            banner.setAdapter(bannerAdapter);

            RectangleIndicator rectangleIndicator = new RectangleIndicator(getContext());
            banner.setIndicator(rectangleIndicator);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void initTitleAndScroll() {
        scrollView = (NestedScrollView) findChildView(R.id.scroll_view);
        titleText = (TextView) findChildView(R.id.tv_title);
        TextPaintUtil.setUnderline(titleText);
        TextPaintUtil.setBoldText(titleText);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename opens only when the title has visible text, so an empty or
                // whitespace-only title ignores the tap.
                if (titleText.getText().toString().trim().length() > 0) {
                    showRenameFileDialog();
                }
            }
        });
        // Every scroll change, however small, notifies the presenter. The cast selects
        // NestedScrollView's own listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            presenter.onScrolled();
        });
    }

    private void initNextStepButtons() {
        findChildView(R.id.tv_continue_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickWithin drops a tap that comes within the given interval of the last one,
                // so a double tap runs the action once. The translation button uses 300 instead of
                // 200.
                if (ClickUtils.isClickWithin(200)) return;

                // onContinueScan runs before finishAfterAction, which either starts MainActivity
                // or schedules the activity to finish.
                presenter.onContinueScan();
                finishAfterAction();
                HashMap<String, Object> hashMap = new HashMap<>(1);
                hashMap.put("type", "scan");
                Analytics.trackEvent("scannerHD_psc_complete_nextStep_nextStep", hashMap);
            }
        });
        wordImage = (ImageView) findChildView(R.id.img_word);
        wordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) return;

                presenter.openWord();
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "word");
                Analytics.trackEvent("scannerHD_psc_complete_TOP_checkOcrResult", map);
            }
        });
        tableImage = (ImageView) findChildView(R.id.img_table);
        tableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) return;

                presenter.openExcel();
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "excel");
                Analytics.trackEvent("scannerHD_psc_complete_TOP_checkOcrResult", map);
            }
        });
        //翻译
        translationImage = (ImageView) findChildView(R.id.img_translation);
        translationImage.setOnClickListener (view -> {
            if (ClickUtils.isClickWithin(300)) return;

            // Passes the presenter's current document id, read at the moment of the tap.
            TranslationResultActivity.launch(getContext(), 5, 1, -1, presenter.getDocumentId(), false, false);
            Map<String, Object> map = new HashMap<>(1);
            map.put("type", "translate");
            Analytics.trackEvent("scannerHD_psc_complete_TOP_checkOcrResult", map);
        });
        //OCR文字识别按钮
        textImage = (ImageView) findChildView(R.id.img_text);
        // Opens OcrResultActivity directly, without going through the presenter, and then logs the
        // text type.
        textImage.setOnClickListener(v -> {
            OcrResultActivity.start(getActivity(), 1, 5, -1, null);
            Map<String, Object> map = new HashMap<>(1);
            map.put("type", "text");
            Analytics.trackEvent("scannerHD_psc_complete_TOP_checkOcrResult", map);
        });
        folderNameText = (TextView) findChildView(R.id.tv_folder_name);
        folderNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same openMoveToFolder that CompleteView exposes to the presenter, so a
                // tap and a presenter call behave the same.
                openMoveToFolder();
            }
        });
        // These views get no listeners here. The presenter reaches the preview and source images
        // through the getters, setFileCount fills the count, and updateOcrButtons moves
        // editAgainView.
        previewImage = (ImageView) findChildView(R.id.img_preview);
        sourceImage = (ImageView) findChildView(R.id.img_src);
        fileCountText = (TextView) findChildView(R.id.tv_file_count);
        editAgainView = findChildView(R.id.tv_edit_again);
    }

    /**
     * When the default start page preference is set, it starts MainActivity and does not finish
     * the activity here. Otherwise it posts a task on rootLayout that finishes the host activity
     * 300 ms later. That task reads getActivity again because the fragment may be detached by
     * then. With no activity, only a debug line is logged, and with a null rootLayout nothing
     * happens.
     */
    private void finishAfterAction() {
        if (getActivity() != null) {
            if (UserConfigPrefs.isDefaultStartPage()) {
                MainActivity.start(getActivity());
            } else {
                if (rootLayout != null) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }, 300);
                }
            }
        } else {
            Logger.debug(logTag, "click complete button error activity null.");
        }
    }

    private void initEditButtons() {
        findChildView(R.id.tv_edit_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) return;

                // Edit Again starts ProjectEditActivity before finishAfterAction, while Complete
                // calls finishAfterAction first. The finish is delayed, so both launches happen
                // before the activity closes, but in the default start page case the order decides
                // whether MainActivity or ProjectEditActivity is started last.
                ProjectEditActivity.startWithEdit(getActivity(), 5, presenter.getSourceTag(), true);
                finishAfterAction();
                HashMap<String, Object> hashMap = new HashMap<>(1);
                hashMap.put("type", "edit");
                Analytics.trackEvent("scannerHD_psc_complete_nextStep_nextStep", hashMap);
            }
        });
        findChildView(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) return;

                finishAfterAction();
                ProjectEditActivity.startFromFolder(getActivity(), 5, presenter.getSourceTag());
                HashMap<String, Object> hashMap = new HashMap<>(1);
                hashMap.put("type", "finish");
                Analytics.trackEvent("scannerHD_psc_complete_nextStep_nextStep", hashMap);
            }
        });
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * Several CloudShareView callbacks below ignore their arguments and show a fixed string
     * resource for 3000 through showMessage or showSuccessToast.
     */
    @Override
    public void onLinkCreated() {
        showMessage(getString(R.string.drive_over_size), 3000);
    }

    @Override
    public void onLinkExpired() {
        showMessage(getString(R.string.save_image_tip_fail), 3000);
    }


    @Override
    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    @Override
    public ViewGroup getShareContainer() {
        // Looked up on every call rather than cached in a field.
        return (ViewGroup) findChildView(R.id.ll_share);
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo linkInfo) {
        // A null linkInfo shows no dialog, but the ShareLinkUpdatedEvent below is posted either way.
        showShareDialog(linkInfo);

        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    @Override
    public void showExpireTime(String message) {
        showSuccessToast(message, 3000);
    }

    @Override
    public void setPasswordRequired(boolean required) {
        // The toast appears only when required is true, but the update event is posted either way.
        if (required) {
            showSuccessToast(getString(R.string.upload_success), 3000);
        }

        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    @Override
    public void showPasswordError(String message) {

    }

    @Override
    public void showToastText(String text) {
        showToast2(text);
    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void onRefresh() {
        showMessage(getString(R.string.share_wechat_fail), 3000);
    }

    @Override
    public void onShareCancelled() {
        showLoading();
    }

    /**
     * Returns this fragment, which implements CloudShareView itself.
     */
    @Override
    public CloudShareView getScanPageView() {
        return this;
    }

    /**
     * Formats the link and its expiry time into the dialog text. Copy Link copies the bare link
     * and shows a toast, while Share hands the link to the presenter, and both dismiss the dialog
     * first.
     */
    private void showShareDialog(CloudShareLinkInfo linkInfo) {
        if (linkInfo == null) {
            return;
        }

        String shareText = String.format(getString(R.string.link_share_dialog_link), linkInfo.getShare_link(), linkInfo.getShare_expire_in());
        LinkShareDialog dialog = new LinkShareDialog(getActivity()).buildDialog().setCanceledOnTouchOutside(true).setCancelable(true);
        dialog.setLinkText(shareText);
        dialog.setShareActionListener(new LinkShareDialog.ShareActionListener() {
            @Override
            public void onCopyLink() {
                Logger.log("onCopyLink");
                dialog.dismiss();
                ClipboardUtils.copyText(getActivity(), linkInfo.getShare_link());
                Toaster.showResource(R.string.copy_already);
            }

            @Override
            public void onShare() {
                dialog.dismiss();
                presenter.shareLink(getContext(), linkInfo.getShare_link());
            }
        });

        // Before the dialog appears, the full formatted share text goes to the clipboard, so the
        // user has it even without pressing Copy Link.
        copyShareLink(linkInfo.getShare_link());

        dialog.show();
    }

    @Override
    public void showLinkCopied(String message) {
        showMessage(message, 3000);
    }

    @Override
    public void onShareDeleted() {
        showSuccessToast(getString(R.string.save_image_tip_success), 3000);
    }

    @Override
    public void showShareUrl(String url) {
        showMessage(getString(R.string.link_create_fail), 3000);
    }

    @Override
    public void hideLoading() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
        presenter.refreshDetail();
    }

    @Override
    public void setTitleText(String text) {
        // The null check lets the presenter call this before initViews without failing.
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * 更新OCR功能按钮显示状态
     */
    @Override
    public void updateOcrButtons(boolean isShowOcr, boolean isShowTranslate, boolean isShowTable, boolean isShowWord) {
        // bottomToBottom is set on every call. It becomes R.id.img_preview_layout only when all four buttons
        // are hidden, and -1 in every other case.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editAgainView.getLayoutParams();
        // -1 equals ConstraintLayout.LayoutParams.UNSET, so in every case except all four hidden
        // the bottom constraint is removed.
        Integer viewId = -1;
        if (!isShowOcr && !isShowTranslate && !isShowTable && !isShowWord) {  //都不显示
            viewId = R.id.img_preview_layout;
        }
        layoutParams.bottomToBottom = viewId;
        editAgainView.setLayoutParams(layoutParams);
        // GONE, unlike INVISIBLE, takes a hidden button out of layout measurement, so it keeps no
        // space.
        textImage.setVisibility(isShowOcr ? View.VISIBLE : View.GONE);
        translationImage.setVisibility(isShowTranslate ? View.VISIBLE : View.GONE);
        tableImage.setVisibility(isShowTable ? View.VISIBLE : View.GONE);
        wordImage.setVisibility(isShowWord ? View.VISIBLE : View.GONE);
    }


    @Override
    protected String createPageTag() {
        // Fixed page tag handed to the base class.
        return "finish";
    }

    @Override
    public void setFileCount(int count) {
        if (fileCountText != null) {
            // Appending "" turns the count into decimal text, so a count of 3 shows "3". Calling
            // setText with the int itself would treat it as a string resource id.
            fileCountText.setText(count + "");
        }
    }

    /**
     * 显示重命名dialog
     */
    protected void showRenameFileDialog() {
        // With no presenter attached, only a log line is written and no dialog opens.
        if (presenter == null) {
            Logger.log("showRenameFileDialog mProjectDocDetail is null");
            return;
        }
        // The title must be non-null, because its length places the cursor at the end of the text.
        String originalText = presenter.getDocumentTitle();
        // Input is limited to 40 characters, and a tap outside the dialog does not close it.
        RenameDialog dialog = new RenameDialog(getActivity())
                .build()
                .setInputText(originalText)
                .setSelection(originalText.length())
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);
        dialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Input is locked and the keyboard hidden before dismissal. The new name is read
                // after dismissRenameDialog, and renameDialog refers to this same dialog because
                // it is stored right after show.
                dialog.lockInput();
                hideKeyboardFromView(dialog.getInputView(), getActivity());
                dismissRenameDialog();
                presenter.renameDocument(getActivity(), dialog.getInputText());
            }
        });
        dialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialog, final EditText editText) {
                // The keyboard is shown after a 20L delay rather than immediately as the dialog
                // appears.
                showKeyboardDelayed(editText, 20L, getActivity());
            }
        });
        dialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the renameDialog field rather than the local dialog. That field is
                // assigned right after show, before any dismissal can happen.
                hideKeyboardFromView(renameDialog.getInputView(), getContext());
            }
        });
        dialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.getInputView().addTextChangedListener(new EditTextWatcher(dialog.getInputView()));
        dialog.show();
        // Stored so that dismissRenameDialog can close this dialog later.
        renameDialog = dialog;
    }

    @Override
    public void onPageShown() {
        presenter.onPageShown();
        // loadData runs only when both flags read in initContent are false. For example, a first
        // visit (isFirstTime true) skips it, and so does any instance created after the folder
        // link was tapped.
        if (!isFirstTime && !hadClickedDir) {
            presenter.loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the value that initContent reads into isFirstTime, so the next instance of this
        // page sees the cleared state.
        AppConfigPrefs.clearFirstTimeCompletePage();
    }

    public void loadDocumentAt(int pos) {
        // Sets the new index first, then calls start so the presenter works with that position.
        presenter.setPageIndex(pos);
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public Context getHostActivity() {
        return getActivity();
    }

    @Override
    public void openMoveToFolder() {
        // prepareMove runs before the preference is marked and before MoveToFolderActivity starts.
        presenter.prepareMove();
        // Records the click that initContent later reads into hadClickedDir. From then on,
        // onPageShown skips loadData.
        AppConfigPrefs.markCompleteDirClicked();
        Map<String, Object> params = new HashMap<>();
        params.put("source", "finish");
        params.put("sessionNum", 1);
        Analytics.trackEvent("scannerHD_psc_project_project_projectMove", params);
        MoveToFolderActivity.start(getActivity(), "0", "", 5);
        presenter.onScrolled();
    }

    @Override
    public ImageView getPreviewImage() {
        // Before initViews this logs an error but still returns null, so callers must handle null.
        if (previewImage == null) {
            Logger.error(logTag, "please invoke this method after init view.");
        }
        return previewImage;
    }

    @Override
    public ImageView getSourceImage() {
        if (sourceImage == null) {
            Logger.error(logTag, "please invoke this method after init view.");
        }
        return sourceImage;
    }
}
