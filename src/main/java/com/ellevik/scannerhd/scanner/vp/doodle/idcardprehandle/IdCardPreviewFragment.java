/*
 * Provides the view side of a doodle/preview presenter contract for an ID-card page. Toolbar
 * actions (brush, signature, watermark, font sliders, rename) are forwarded to the presenter, and
 * the fragment renders what the presenter pushes back: the bitmap, signature and watermark lists,
 * the title and toggle states. The presenter arrives through attachPresenter, and most methods use
 * it without a null check, so it must be attached before the fragment is used. EventBus
 * subscribers react to signatures, renames and page-file creation. The screen is left through the
 * cancel dialog or through onDocumentSaved, and both paths export, post CloseCapturePageEvent and
 * finish the activity.
 */
package com.ellevik.scannerhd.scanner.vp.doodle.idcardprehandle;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.hzw.doodle.DoodlePen;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.doodle.BaseDoodlePicFragment;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import doodle.DoodlePicPresenterContract;
import doodle.DoodlePicView;

import app.file.TextPaintUtil;
import app.image3.PageUtils;
import app.export.ProjectRepository;
import app.signature2.SignatureContainer;
import app.signature2.SignatureWrapper;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.DocumentEntry;
import app.wrapper.EmptyEvent;
import app.wrapper.TaggedFlags;

import analytics.AnalyticsManager;
import analytics.labels.AnalysisManager;

import logging.Logger;

import mvp.Presenter;

import ui.ProjectEditCache;
import ui.dialog.CommonDialog;
import ui.dialog.RenameDialog;
import ui.dialog.Toaster;

import util.ValueConverter;

import input.EditTextWatcher;

import bolts.Task;

import drawing.DoodleItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IdCardPreviewFragment extends BaseDoodlePicFragment<DoodlePicPresenterContract> implements DoodlePicView {
    private View titleContainer;
    private TextView midTitleText;
    private ImageView renameIcon;
    private CommonDialog cancelDialog;
    private RenameDialog watermarkDialog = null;
    private RenameDialog renameDialog = null;

    /**
     * Starts at 1, which matches the activity's fallback, and is overwritten by readProcessType
     * once initContent runs. It is used to find the edit cache and to relaunch capture.
     */
    private int processType = 1;


    /**
     * The dialog is built on first use and reused afterwards. "Drop" exports with code -1, posts
     * CloseCapturePageEvent, finishes the activity and reopens capture with the same processType
     * and document name. "Edit again" only dismisses the dialog and logs aExitPre with type 1.
     */
    private void showCancelDialog() {
        Logger.debug("showCancelDialog");
        if (cancelDialog == null) {
            cancelDialog = new CommonDialog(getActivity()).build()
                    .setTitle(getString(R.string.str_edit_click_back_alert_tip))
                    .setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.exportDocument(-1, getContext());
                            EventBus.getDefault().post(new CloseCapturePageEvent());
                            getActivity().finish();
                            CaptureActivity.startCaptureInFolderById(getActivity(), processType, presenter.getDocName(), 1);
                        }
                    })
                    .setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();
                            Map<String, String> params = new HashMap<>(4);
                            params.put("type", "1");
                            AnalyticsManager.getInstance().logEvent("aExitPre", params);
                        }
                    });
        }
        cancelDialog.show();
    }

    private void dismissWatermarkDialog() {
        if (null != watermarkDialog) {
            watermarkDialog.dismiss();
        }
    }

    public static IdCardPreviewFragment newInstance() {
        return new IdCardPreviewFragment();
    }

    /**
     * setArguments replaces any bundle the fragment already had, so only process_type remains. A
     * null fragment is logged and ignored.
     */
    public static void setProcessType(Fragment fragment, int processType) {
        if (null == fragment) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        } else {
            Bundle args = new Bundle();
            args.putInt("process_type", processType);
            fragment.setArguments(args);
        }
    }

    /**
     * Assigned in attachPresenter.
     */
    private DoodlePicPresenterContract presenter;

    /**
     * The current title is read before the activity check. The input is prefilled with it, the
     * cursor sits at its end, and the length is capped at 40. renameDialog is assigned right after
     * show, so by the time confirm or dismiss fires it refers to this dialog.
     */
    private void showRenameDialog() {
        String defaultTitle = presenter.getTitle();
        if (getActivity() == null) {
            return;
        }
        final RenameDialog dialog = new RenameDialog(getActivity()).build()
                .setInputText(defaultTitle)
                .setSelection(defaultTitle.length())
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);

        dialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.lockInput();
                hideKeyboardFromView(dialog.getInputView(), getActivity());
                if (renameDialog != null) {
                    renameDialog.dismiss();
                }

                presenter.renameDocument(getActivity(), dialog.getInputText());
            }
        });

        dialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialog, EditText editText) {
                showKeyboardDelayed(editText, 20L, getActivity());
            }
        });

        dialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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
        renameDialog = dialog;
    }

    /**
     * Returns the window's decor view, or null once the fragment has no activity.
     */
    @Override
    public ViewGroup getPreviewContainer() {
        Activity activity = getActivity15();
        if (activity == null) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Override
    public void showWaterMarkList(List<WaterMark> watermarkList, WaterMark selectedWatermark) {
        super.setWatermarks(watermarkList, selectedWatermark);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    @Override
    public void setHighlightChecked(boolean watermarkChecked) {
        super.updateWatermarkBar(watermarkChecked);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * Enabled switches to BRUSH with edit mode off. Disabled switches to BITMAP with edit mode on.
     * Both views must exist, otherwise the call is logged and does nothing.
     */
    @Override
    public void setPenEnabled(boolean enabled) {
        if (null == editDoodleView || null == doodleView) {
            Logger.debug("changeDrawMode:mDoodle is null>error!");
            return;
        }

        if (enabled) {
            editDoodleView.setEditMode(false);
            doodleView.setPen(DoodlePen.BRUSH);
        } else {
            editDoodleView.setEditMode(true);
            doodleView.setPen(DoodlePen.BITMAP);
        }
    }

    /**
     * A SignatureContainer posted on the bus inserts its signature straight away, with no count
     * check.
     */
    @Subscribe
    public void onEventMainThread(SignatureContainer container) {
        presenter.insertSignature(container.getSignature());
    }

    /**
     * The add is wrapped in a Runnable and handed to loadDoodleIcons instead of being done
     * directly.
     */
    @Override
    public void addSignatureDrawing(SignDrawingObj drawingObj, Bitmap bitmap) {
        loadDoodleIcons(new Runnable() {
            @Override
            public void run() {
                addSignDrawingObj(drawingObj, bitmap);
            }
        });
    }

    @Override
    protected String createPageTag() {
        return "paint";
    }

    @Override
    protected void onBrushClicked() {
        presenter.togglePen();
    }

    @Override
    protected void onSignDeleted(Signature signature, int position) {
        presenter.deleteSignature(signature, position);
    }

    @Override
    public void showSignatureList(List<Signature> signDataList) {
        super.setSignatures(signDataList);
    }

    @Override
    protected void onWatermarkDeleted(WaterMark watermark, int position) {
        presenter.deleteWaterMark(watermark, position);
    }

    @Override
    protected Bitmap loadBitmap() {
        return presenter.getMergedBitmap();
    }

    /**
     * A first selection inserts a new signature unless the count of non-withdrawable items has
     * already reached MAX_SIGN_COUNT, in which case a toast is shown instead. Selecting it again
     * only reports the change.
     */
    @Override
    protected void onSignSelected(Signature signature, boolean isFirstSelected) {
        AnalysisManager.eventAction("paintChooseSignature");
        if (isFirstSelected) {
            if (getUnwithdrawableCount() >= SignDrawingObj.MAX_SIGN_COUNT) {
                Toaster.showResource(R.string.edit_sign_over_max_count);
            } else {
                presenter.insertSignature(signature);
            }
        } else {
            presenter.onSignatureChanged(signature);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        super.setRedoEnabled(enabled);
    }

    @Override
    protected PageConfig getPageConfig() {
        Page pageInfo = presenter.getPage();
        if (pageInfo == null) {
            Logger.debug("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        return pageInfo.getPageConfig();
    }

    /**
     * Only in edit mode does this show the cancel dialog and return true; otherwise it returns
     * false with no dialog.
     */
    @Override
    protected boolean hasUnsavedChanges() {
        if (presenter.isEditMode()) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    /**
     * The directory is built from the edit cache's document identifier for this processType plus
     * the page id. The result is null when there is no page, no document, or PageUtils throws.
     */
    @Override
    protected File getPageDir() {
        Page pageInfo = presenter.getPage();
        if (pageInfo == null) {
            Logger.debug("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        ScannerDocumentPojo documentPojo = ProjectEditCache.getEditHandler(processType).getDocDetail();
        if (documentPojo == null) {
            return null;
        }
        try {
            return PageUtils.getProjectPageDir(getActivity15(), documentPojo.getIdentifier(), pageInfo.getPageId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The VIP state is refreshed first. A load failure or a non-VIP user opens the purchase page
     * with the "sign" labels, and only a VIP user toggles the shape tool.
     */
    @Override
    protected void onSignClicked() {
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoadFailed() {
                VipManager.openBuyVelreRix(getActivity15(), 18, "sign", "detail_sign", true);
            }

            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                if (vipInfo.isUserVip()) {
                    presenter.toggleShape();
                } else {
                    VipManager.openBuyVelreRix(getActivity15(), 18, "sign", "detail_sign", true);
                }
            }
        }).refreshVipSilently();
    }

    @Override
    protected void onWatermarkAddClicked() {
        presenter.addAdWaterMark();
    }

    /**
     * A failed init finishes the activity. If the bitmap is still null after initBitmap,
     * setupViews is skipped and the screen stays unbuilt.
     */
    @Override
    public void onPictureCreated(boolean isInitSuccess, boolean isPickedSuccess) {
        if (false == isInitSuccess) {
            Logger.error("onCreate:isInitSuccess is false!");
            getActivity().finish();
            return;
        }

        initBitmap();
        if (bitmap == null) {
            Logger.error("onCreate:mBitmap is true!");
            return;
        }

        setupViews();
    }

    /**
     * Padding is applied, then the base setup runs, then processType is read from the arguments.
     * OCR starts with true only when the repository still has pending page files.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        applyStatusBarPadding();
        super.initContent(view, savedInstanceState);
        readProcessType();
        if (ProjectRepository.getInstance().hasPendingPageFiles()) {
            presenter.startOcr(true);
        }
    }

    @Override
    protected void onWatermarkPaintClicked() {
        presenter.toggleHighlight();
    }

    /**
     * The slider progress is converted by ValueConverter before it reaches the presenter.
     */
    @Override
    protected void onFontSizeChanged(int progress) {
        Logger.debug(logTag, " progress font size :." + progress);
        presenter.setWaterMarkFontSize(ValueConverter.fromSizeSliderPercent(progress));
    }

    /**
     * The single gap slider drives both spacings: X through the alpha conversion and Y through the
     * radius conversion of the same progress.
     */
    @Override
    protected void onFontGapChanged(int progress) {
        Logger.debug(logTag, " progress gap :." + progress);
        int spacingX = ValueConverter.fromAlphaSliderPercent(progress);
        int spacingY = ValueConverter.fromRadiusSliderPercent(progress);
        presenter.setWaterMarkSpacing(spacingX, spacingY);
    }

    @Override
    public void setShapeChecked(boolean shapeChecked) {
        super.onSignSelectChanged(shapeChecked);
    }

    /**
     * The presenter's current font size and tracking are copied onto the watermark first. Then it
     * is either refreshed or a new text watermark is added, depending on isRefresh.
     */
    @Override
    protected void onWatermarkEdited(WaterMark waterMark, int position, boolean isRefresh) {
        AnalysisManager.eventAction("paintChooseMark");
        waterMark.setFontSize(presenter.getFontSize());
        waterMark.setTracking(presenter.getTrackingSize());
        if (isRefresh) {
            presenter.refreshWaterMark(waterMark);
        } else {
            presenter.addTextWaterMark();
        }
    }

    /**
     * The presenter starts only after the doodle view is ready. This is the one place the
     * presenter is null-checked.
     */
    @Override
    protected void onDoodleReady() {
        super.onDoodleReady();
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * In edit mode, touches go to the presenter's crop-area handler instead of the doodle view.
     */
    @Override
    protected void onDoodleTouch(MotionEvent motionEvent, View view) {
        if (!presenter.isEditMode()) {
            super.onDoodleTouch(motionEvent, view);
        } else {
            presenter.onCropAreaTouch(motionEvent, view);
        }
    }

    @Override
    public Activity getActivity15() {
        return this.getActivity();
    }

    /**
     * Doodle items and the bitmap are handed to the presenter for saving, and a "remarks_save"
     * event is counted.
     */
    @Override
    protected void saveDoodle(List<DoodleItem> doodleItemList, Bitmap bitmap) {
        presenter.saveDrawingInfo(doodleItemList, bitmap);
        //涂鸦保存计数
        AnalysisManager.eventAction("remarks_save");
    }

    @Override
    public boolean isPreviewShown() {
        return initialized;
    }

    @Override
    public void showToast(String toastTextString) {
        showToast2(toastTextString);
    }

    /**
     * The dialog sets a maximum length of 20, but the TextWatcher cuts input to 15 characters. For
     * example, pasting 18 characters keeps the first 15 and moves the cursor to position 15. The
     * resulting setText fires onTextChanged again with a length of 15, so it does not recurse
     * further.
     */
    @Override
    public void showWaterMarkText(String text) {
        String defaultTitle = getResources().getString(R.string.id_card_watermark_title);
        final RenameDialog dialog = new RenameDialog(getActivity()).build()
                .setInputText(text)
                .setSelection(text.length())
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(defaultTitle)
                .setCanceledOnTouchOutside(false)
                .setMaxLength(20, false)
                .setInputHint(getActivity().getResources().getString(R.string.id_card_watermark_hint));

        dialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.lockInput();
                hideKeyboardFromView(dialog.getInputView(), getActivity());
                dismissWatermarkDialog();

                String textString = dialog.getInputText();
                presenter.addWaterMarkText(textString);
            }
        });

        dialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialog, EditText editText) {
                showKeyboardDelayed(editText, 20L, getActivity());
            }
        });

        dialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboardFromView(watermarkDialog.getInputView(), getContext());
            }
        });

        dialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 15) {
                    dialog.getInputView().setText(s.subSequence(0, 15));
                    dialog.getInputView().setSelection(15);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
        // Stored only after show, so the confirm and dismiss handlers above reach this dialog
        // through the field.
        watermarkDialog = dialog;
    }

    @Override
    public void setWaterMarkList(List<WaterMark> watermarkList) {
        super.setWatermarkList(watermarkList);
    }

    @Override
    public void removeWaterMark(WaterMark waterMark) {
        super.removeWaterMark(waterMark);
    }


    /**
     * The document is exported with code 10005, and CloseCapturePageEvent and TaggedFlags(true)
     * are posted. The complete page is opened with the document identifier and folder, and then
     * this activity finishes.
     */
    @Override
    public void onDocumentSaved(ProjectDocDetail document) {
        presenter.exportDocument(10005, getActivity());
        EventBus.getDefault().post(new CloseCapturePageEvent());
        EventBus.getDefault().post(new TaggedFlags(true));
        CompleteActivity.startEdit(getActivity(), document.getIdentifier(), 18, 1, document.getFolderIdStr());
        getActivity().finish();
    }

    /**
     * Moves off the main thread with Task.BACKGROUND_EXECUTOR. OCR starts with false only in edit
     * mode.
     */
    @Subscribe
    public void onEventMainThread(EmptyEvent emptyEvent) {
        Logger.debug(logTag, "onEventMainThread: EBAllPageFileCreated" + Thread.currentThread());
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                if (presenter.isEditMode()) {
                    presenter.startOcr(false);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Outside edit mode nothing is built, and midTitleText stays null. Tapping the title or the
     * rename icon opens the rename dialog only when the trimmed title is not empty.
     */
    @Override
    public void setDocTitle(String title) {
        if (presenter.isEditMode()) {
            titleContainer = LayoutInflater.from(getActivity()).inflate(R.layout.view_canedit_middler_title, null);
            midTitleText = titleContainer.findViewById(R.id.midTitleTxt);
            midTitleText.setTextColor(getResources().getColor(R.color.title_text_color));
            TextPaintUtil.setUnderline(midTitleText);
            TextPaintUtil.setBoldText(midTitleText);
            renameIcon = titleContainer.findViewById(R.id.iv_rename);
            midTitleText.setText(title);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysisManager.eventAction("projRenameClick");
                    if (midTitleText.getText().toString().trim().length() > 0) {
                        showRenameDialog();
                    }
                }
            };
            midTitleText.setOnClickListener(onClickListener);
            renameIcon.setOnClickListener(onClickListener);
            setMidContentView(titleContainer);
        }
    }

    /**
     * The title is updated only when the event is enabled, the document is a ProjectDocDetail, and
     * the title view exists.
     */
    @Subscribe
    public void onEventMainThread(DocumentEntry documentEntry) {
        Logger.debug(logTag, "onEventMainThread:EBRenameProject");
        if (documentEntry.isEnabled()) {
            ScannerDocumentPojo document = documentEntry.getDocument();
            if (document instanceof ProjectDocDetail && midTitleText != null) {
                midTitleText.setText(document.getTitle());
            }
        }
    }

    /**
     * The signature list is reloaded first, then the carried signature is inserted if there is
     * one.
     */
    @Subscribe
    public void onEventMainThread(SignatureWrapper wrapper) {
        presenter.loadSignatureList();
        if (wrapper.getSignature() != null) {
            presenter.insertSignature(wrapper.getSignature());
        }
    }

    /**
     * getInt yields 0 if the key is absent. A null bundle leaves the current value in place.
     */
    protected void readProcessType() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        processType = bundle.getInt("process_type");
    }

    /**
     * Returns 0 while the edit doodle view does not exist. This count caps new signatures in
     * onSignSelected.
     */
    public int getUnwithdrawableCount() {
        if (editDoodleView != null) {
            return editDoodleView.getCannotWithdrawCount();
        } else {
            return 0;
        }
    }

    @Override
    protected int getPageMode() {
        return 0;
    }

    @Override
    public void attachPresenter(DoodlePicPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onSignAddClicked() {
        presenter.addSignature();
    }

    /**
     * The dark theme is tied to edit mode.
     */
    @Override
    protected boolean isDarkTheme() {
        return presenter.isEditMode();
    }
}
