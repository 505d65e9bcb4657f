/*
 * Hosts the page-editing canvas for a single page, sitting between the base doodle fragment and a
 * PageEditPresenter. The presenter pushes watermarks, signatures, preview bitmaps and undo/redo
 * state in through the PageEditView methods. The base fragment's UI callbacks (sign and watermark
 * taps, slider moves, save) are forwarded back to the presenter. The page, bitmap and document
 * come from the ProjectEditCache edit handler keyed by processType, which is read from the
 * arguments written by setProcessType. attachPresenter must run before initContent, since most
 * methods use presenter unchecked; the presenter is started in onDoodleReady, and signatures
 * chosen elsewhere arrive through two EventBus subscriptions.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.image3.PageUtils;
import app.signature2.SignatureContainer;
import app.signature2.SignatureWrapper;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleView;
import doodle.presenter.PageEditPresenter;
import doodle.presenter.PageEditView;
import logging.Logger;
import mvp.Presenter;
import ui.ProjectEditCache;
import ui.dialog.RenameDialog;
import ui.dialog.Toaster;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import java.io.File;
import java.util.List;

import drawing.DoodleItem;

import util.ValueConverter;

import org.greenrobot.eventbus.Subscribe;

public class OcrDoodlePicFragment extends BaseDoodlePicFragment<PageEditPresenter>
        implements PageEditView {
    /**
     * Assigned only by attachPresenter and null until then; every method except onDoodleReady
     * dereferences it without a check.
     */
    private PageEditPresenter presenter;

    /**
     * Last dialog opened by setTitle; dismissEditDialog and that dialog's dismiss listener both
     * read this field rather than a local.
     */
    private RenameDialog editDialog = null;
    /**
     * Key for ProjectEditCache.getEditHandler; it stays 1 until readProcessType copies the
     * "process_type" argument, so any lookup made before that uses handler 1.
     */
    private int processType = 1;

    /**
     * Does nothing when setTitle has never run.
     */
    private void dismissEditDialog() {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    @Override
    public void setWaterMarks(List<WaterMark> waterMarks, WaterMark selected) {
        super.setWatermarks(waterMarks, selected);
    }

    @Override
    public void setPreviewBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    @Override
    public void setLoading(boolean loading) {
        super.updateWatermarkBar(loading);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setUndoEnabled(boolean enable) {
        // Either view can still be null before the base fragment has built them; the call is then
        // dropped with only a log line.
        if (editDoodleView == null || doodleView == null) {
            Logger.debug("changeDrawMode:mDoodle is null>error!");
            return;
        }
        // true turns edit mode off and selects the brush pen for free drawing; false turns edit
        // mode on and selects the bitmap pen, so the two modes are switched together.
        if (enable) {
            editDoodleView.setEditMode(false);
            doodleView.setPen(DoodlePen.BRUSH);
        } else {
            editDoodleView.setEditMode(true);
            doodleView.setPen(DoodlePen.BITMAP);
        }
    }

    @Override
    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        // setUndoEnabled changes pen and edit mode first; the redo state is then applied through
        // the base class.
        setUndoEnabled(undoEnabled);
        setRedoEnabled(redoEnabled);
    }

    @Override
    public void addSignDrawing(SignDrawingObj signObj, Bitmap bm) {
        // Adding is deferred into the callback given to loadDoodleIcons, so the sign object is
        // placed when that method runs the callback rather than immediately.
        loadDoodleIcons(
                new Runnable() {
                    @Override
                    public void run() {
                        addSignDrawingObj(signObj, bm);
                    }
                });
    }

    @Override
    protected String createPageTag() {
        return "paint";
    }

    @Override
    protected void onBrushClicked() {
        presenter.undo();
    }

    @Override
    protected void onSignDeleted(Signature signature, int pos) {
        // A delete from the list is passed on as an update at the same list position; the list
        // itself is not changed here.
        presenter.updateSignatureAt(signature, pos);
    }

    @Override
    public void showSignatures(List<Signature> signatures) {
        super.setSignatures(signatures);
    }

    @Override
    protected void onWatermarkDeleted(WaterMark watermark, int pos) {
        presenter.updateWaterMark(watermark, pos);
    }

    @Override
    protected Bitmap loadBitmap() {
        // Depends on readProcessType having run, because the handler is picked by processType.
        return ProjectEditCache.getEditHandler(processType).getBitmap();
    }

    @Override
    protected void onSignSelected(Signature signature, boolean selected) {
        AnalysisManager.eventAction("paintChooseSignature");
        if (selected) {
            // Example: with MAX_SIGN_COUNT signatures already counted as non-withdrawable on the
            // canvas, selecting another only shows a toast and the presenter is not asked to add
            // it; a deselection is always forwarded.
            if(getCannotWithdrawCount() >= SignDrawingObj.MAX_SIGN_COUNT){
                Toaster.showResource(R.string.edit_sign_over_max_count);
            }else{
                presenter.addSignature(signature);
            }
        } else {
            presenter.updateSignature(signature);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        super.setRedoEnabled(enabled);
    }

    public static OcrDoodlePicFragment newInstance() {
        return new OcrDoodlePicFragment();
    }

    /**
     * Replaces any existing arguments bundle with one holding only "process_type"; it must be
     * called before initContent reads the arguments, and a null fragment is only logged.
     */
    public static void setProcessType(Fragment fragment, int type) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("process_type", type);
        fragment.setArguments(bundle);
    }

    @Override
    protected PageConfig getPageConfig() {
        // A missing page yields a null config, which the base class then receives.
        Page pageInfo = ProjectEditCache.getEditHandler(processType).getPage();
        if (pageInfo == null) {
            Logger.debug("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        return pageInfo.getPageConfig();
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    protected int getPageMode() {
        return 1;
    }

    @Override
    protected File getPageDir() {
        // Builds the page directory from the document identifier and page id through PageUtils; it
        // returns null when the page or document is missing, or when PageUtils throws, in which
        // case the exception is only printed.
        final Page pageInfo = ProjectEditCache.getEditHandler(processType).getPage();
        if (pageInfo == null) {
            Logger.debug("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        ScannerDocumentPojo document =
                ProjectEditCache.getEditHandler(processType).getDocDetail();
        if (document == null) {
            return null;
        }
        try {
            return PageUtils.getProjectPageDir(
                            getHostActivity(), document.getIdentifier(), pageInfo.getPageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSignClicked() {
        // A new VipManager is built on each click, and refreshVipWithLoading starts the lookup.
        // The listener then decides: VIP users get presenter.redo, while non-VIP users and failed
        // lookups open the purchase flow with identical arguments.
        VipManager vipManager =
                new VipManager(
                        new VipManager.VipStateListener() {
                            @Override
                            public void onVipLoaded(UserVipInfo userVipInfo) {
                                if (userVipInfo.isUserVip()) {
                                    presenter.redo();
                                } else {
                                    // 用户不是 VIP，重定向到 VIP 页面
                                    VipManager.openBuyVelreRix(
                                            getHostActivity(),
                                            11,
                                            "sign",
                                            "detail_sign",
                                            true);
                                }
                            }

                            @Override
                            public void onVipLoadFailed() {
                                // A failed lookup is handled exactly like a non-VIP result.
                                VipManager.openBuyVelreRix(
                                        getHostActivity(),
                                        11,
                                        "sign",
                                        "detail_sign",
                                        true);
                            }
                        });
        vipManager.refreshVipWithLoading();
    }

    @Override
    protected void onWatermarkAddClicked() {
        presenter.clearSelection();
    }

    @Override
    public void onInitComplete(boolean isEnabled, boolean isInitSuccess) {
        // Only isEnabled decides here; when it is false the host activity is finished and nothing
        // else runs.
        if (!isEnabled) {
            Logger.error("onCreate:isInitSuccess is false!");
            getActivity().finish();
            return;
        }
        // setupViews runs only if initBitmap has left the base bitmap field non-null; otherwise
        // the method logs and returns without finishing the activity.
        initBitmap();
        if (null == bitmap) {
            Logger.error("onCreate:mBitmap is true!");
            return;
        }
        setupViews();
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        applyStatusBarPadding();

        // processType is read only after the base initContent, so anything the base reads from
        // processType during that call sees the default 1. presenter is used unchecked here, so
        // attachPresenter must run before this.
        super.initContent(view, savedInstanceState);
        readProcessType();
        // Doodling is enabled on the presenter last, after processType has been read.
        presenter.setDoodleEnabled(true);
    }

    @Override
    protected void onWatermarkPaintClicked() {
        presenter.showLoading();
    }

    @Override
    protected void onFontSizeChanged(int progress) {
        Logger.debug(logTag, " progress font size :." + progress);
        // The slider percent is converted by ValueConverter and sent to the presenter through
        // setCurrentPage as the font size.
        int fontSize = ValueConverter.fromSizeSliderPercent(progress);
        presenter.setCurrentPage(fontSize);
    }

    @Override
    protected void onFontGapChanged(int progress) {
        Logger.debug(logTag, " progress gap :." + progress);
        // One progress value drives two presenter parameters, converted separately by the alpha
        // and the radius converters.
        presenter.scrollTo(
                ValueConverter.fromAlphaSliderPercent(progress),
                ValueConverter.fromRadiusSliderPercent(progress));
    }

    @Override
    public void setPageLocked(boolean selected) {
        super.onSignSelectChanged(selected);
    }

    @Override
    protected void onWatermarkEdited(WaterMark watermark, int position, boolean selected) {
        // Before the presenter is notified, the watermark's font size and tracking are overwritten
        // with the presenter's current getRotation and getScale values. A selection then adds the
        // watermark, and a deselection only refreshes the page.
        watermark.setFontSize(presenter.getRotation());
        watermark.setTracking(presenter.getScale());
        AnalysisManager.eventAction("paintChooseMark");
        if (selected) {
            presenter.addWaterMark(watermark);
        } else {
            presenter.refreshPage();
        }
    }

    @Override
    protected void onDoodleReady() {
        super.onDoodleReady();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showToast(String message) {
        super.showToast2(message);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected void saveDoodle(List<DoodleItem> doodleItem, Bitmap bitmap) {
        // Drawings go to the presenter before the analytics event is sent.
        presenter.saveDrawings(doodleItem, bitmap);
        AnalysisManager.eventAction("remarks_save");
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void setTitle(String id) {
        // Opens a rename dialog prefilled with id, with the cursor at its end and no dismissal on
        // outside touch; a confirm passes the typed text to presenter.showMessage.
        String title = getResources().getString(R.string.id_card_watermark_title);
        RenameDialog dialog =
                new RenameDialog(getActivity())
                        .build()
                        .setInputText(id)
                        .setSelection(id.length())
                        .setConfirmText(getResources().getString(R.string.save))
                        .setTitle(title)
                        .setCanceledOnTouchOutside(false)
                        .setMaxLength(20, false)
                        .setInputHint(getActivity().getResources().getString(R.string.id_card_watermark_hint));
        dialog.setConfirmListener(
                new RenameDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Input is locked and the keyboard hidden before the dialog is closed
                        // through the editDialog field; the text is then read from the dialog and
                        // sent to the presenter.
                        dialog.lockInput();
                        hideKeyboardFromView(dialog.getInputView(), getActivity());
                        dismissEditDialog();
                        presenter.showMessage(dialog.getInputText());
                    }
                });
        dialog.setShowListener(
                new RenameDialog.ShowListener() {
                    @Override
                    public void onShow2(DialogInterface dialogInterface, EditText editName) {
                        // Shows the keyboard for the dialog's edit field after the delay value 20L
                        // passed to showKeyboardDelayed.
                        showKeyboardDelayed(editName, 20L, getActivity());
                    }
                });
        dialog.setDismissListener(
                new RenameDialog.DismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Reads the editDialog field, not the local dialog; the field is assigned
                        // only after show() returns.
                        hideKeyboardFromView(editDialog.getInputView(), getContext());
                    }
                });
        dialog.setCancelListener(
                new RenameDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
        dialog.getInputView()
                .addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(
                                    CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // 超过 15 个字符时截断
                                if (s.length() > 15) {
                                    // Example: pasting 18 characters keeps the first 15 and puts
                                    // the cursor at 15; setText fires this watcher again, but
                                    // length 15 fails the check, so there is no further cut.
                                    dialog.getInputView().setText(s.subSequence(0, 15));
                                    dialog.getInputView().setSelection(15);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {}
                        });
        dialog.show();
        // Kept after show so that dismissEditDialog and the dismiss listener can reach this dialog
        // later.
        editDialog = dialog;
    }

    protected void readProcessType() {
        Bundle bundle = getArguments();
        // Without arguments, processType keeps its previous value (1 by default); with a bundle
        // that lacks the key, Bundle.getInt gives 0.
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        processType = bundle.getInt("process_type");
    }

    @Override
    public void showWaterMarkList(List<WaterMark> waterMarks) {
        super.setWatermarkList(waterMarks);
    }

    @Override
    public void setProgress(int progress) {
        // Sends the progress value as an analytics parameter and then finishes the host activity,
        // so this view call ends editing.
        AnalysisManager.eventActionWithMap("detailPen", AnalyticsParams.getNumParams(progress));
        getActivity().finish();
    }

    public int getCannotWithdrawCount() {
        // Returns 0 while the edit view is not built, so onSignSelected then lets the presenter
        // add signatures.
        if(editDoodleView != null){
            return editDoodleView.getCannotWithdrawCount();
        }else{
            return 0;
        }
    }
    @Override
    public void removeWaterMark(WaterMark waterMark) {
        super.removeWaterMark(waterMark);
    }

    @Override
    public void attachPresenter(PageEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Subscribe
    public void onEventMainThread(SignatureWrapper signatureChoose) {
        // save runs for every event, even when the wrapper carries no signature; the add happens
        // only for a non-null one.
        presenter.save();
        if (signatureChoose.getSignature() != null) {
            presenter.addSignature(signatureChoose.getSignature());
        }
    }

    @Override
    protected void onSignAddClicked() {
        presenter.addLocalSignature();
    }

    @Subscribe
    public void onEventMainThread(SignatureContainer signatureChoose) {
        // This event only adds the signature and does not call save first.
        presenter.addSignature(signatureChoose.getSignature());
    }

    @Override
    protected boolean isDarkTheme() {
        return false;
    }
}
