/*
 * Drives the single-page edit screen as the view half of a presenter pair. It shows the page
 * bitmap in the inherited doodle view with drawing switched off, and forwards color, rotate, crop,
 * filter, PDF size, save and cancel actions to the presenter. Setup runs in steps: onViewInit
 * keeps the root view and calls presenter.init, and onInitFinished later inflates the layout,
 * checks the result and the bitmap, then finds views, binds listeners and starts the presenter. A
 * double tap animates the zoom, and a popup under the title bar picks the PDF page size.
 */
package com.ellevik.scannerhd.scanner.vp.edit;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.PdfSize;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.vp.doodle.BaseDoodleViewFragment;

import util.ScreenUtils;

import event.RefreshDoodleInfoEvent;
import event.RefreshOcrBitmapEvent;

import bus.Subscribe;

import pdfsize.PdfSizePopupWindow;
import pdfsize.PdfSizeSelector;

import session.ScannerSession;

import analytics.Analytics;
import analytics.AnalyticsParams;

import storage.ImageFileUtils;

import logging.AppLog;

import mvp.DoodlePresenter;

import ocr.TextBlock;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OcrEditPicFragment extends BaseDoodleViewFragment<OcrEditPresenter> implements OcrEditView,
        EditPanel.EditPanelListener {

    /**
     * Set through setPresenter; several methods call it without a null check, so it must be set
     * before onViewInit runs.
     */
    private OcrEditPresenter presenter;

    private View rootView;

    private EditPanel editPanel;

    private LinearLayout colorLayout;
    private TextView colorTextView;
    private LinearLayout rotateLayout;
    private LinearLayout cropLayout;

    private PdfSizePopupWindow pdfSizePopup;
    private TextView pdfSizeText;
    private View pdfSizeView;
    private ImageView pdfSizeArrow;

    /**
     * Time in ms of the last lone ACTION_DOWN; 0 means no first tap is waiting.
     */
    private long lastTapTime = 0;

    private void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * Runs once at the end of onInitFinished, after the views and listeners exist.
     */
    private void start() {
        presenter.start();
        pause();
    }

    /**
     * Needs initViews to have run first, since every view field used here is found there.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onColorClick();
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRotateClick();
            }
        });

        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track("detailCrop");
                presenter.onCropClick();
            }
        });

        doodleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Masking strips the pointer index bits so the compare works for any pointer-coded
                // action value.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 双击时在放大与还原之间切换
                        if (System.currentTimeMillis() - lastTapTime < 300L) {
                            float tempScale = doodleView.getDoodleScale();
                            float scale = doodleView.getDoodleScale();

                            float focusX = motionEvent.getX();
                            float focusY = motionEvent.getY();
                            // 判定缩放方式
                            if (tempScale >= doodleView.getDoodleMaxScale()) {
                                scale = 1;
                            } else {
                                scale = scale + 1;
                            }
                            // The tap point is converted from view to page coordinates before it
                            // is used as the zoom focus.
                            focusX = doodleView.toPageX(focusX);
                            focusY = doodleView.toPageY(focusY);

                            AppLog.debug("mDoodleView->OcrEditPicFragment:scaleX=" + focusX + " scaleY=" + focusY);
                            animateDoodleScale(tempScale, scale, focusX, focusY);
                            // Cleared so a third quick tap starts a new pair instead of zooming
                            // again.
                            lastTapTime = 0;
                        } else {
                            lastTapTime = System.currentTimeMillis();
                        }
                        break;
                    // A cancelled gesture drops the pending first tap.
                    case MotionEvent.ACTION_CANCEL:
                        lastTapTime = 0;
                        break;
                }

                // Returning false leaves the event unconsumed, so the doodle view still receives
                // it.
                return false;
            }
        });
    }

    /**
     * Inflated without a parent and placed as the title's custom view; tapping it opens the PDF
     * size popup.
     */
    private void initPdfSizeSwitch() {
        pdfSizeView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pdf_size_switch, null);
        setTitleCustomView(pdfSizeView);
        pdfSizeText = pdfSizeView.findViewById(R.id.tv_pdf_size);
        pdfSizeArrow = pdfSizeView.findViewById(R.id.tv_arrow);
        pdfSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPdfSizePopup();
            }
        });
    }

    /**
     * Title buttons and the PDF size switch are set first, and doodleContainer, an inherited
     * field, is filled before initDoodleView is called last.
     */
    private void initViews(View rootView) {
        setLeftButtonText(R.string.cancel);
        setRightButtonText(R.string.save);
        setRightButtonTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        initPdfSizeSwitch();

        colorTextView = rootView.findViewById(R.id.id_tv_ocr_edit_color);

        doodleContainer = rootView.findViewById(R.id.id_fl_doodle_container);

        colorLayout = rootView.findViewById(R.id.id_ll_ocr_edit_color);
        rotateLayout = rootView.findViewById(R.id.id_ll_ocr_edit_rotate);
        cropLayout = rootView.findViewById(R.id.id_ll_ocr_edit_crop);

        editPanel = new EditPanel(rootView, getActivity(), this);
        initDoodleView();
    }

    public static OcrEditPicFragment newInstance() {
        OcrEditPicFragment instance = new OcrEditPicFragment();
        return instance;
    }

    /**
     * Created on the first double tap and reused for all later ones.
     */
    private ValueAnimator scaleAnimator;

    private void animateDoodleScale(float startScale, float endScale, final float scaleX, final float scaleY) {

        if (scaleAnimator == null) {
            scaleAnimator = new ValueAnimator();
        }
        // A double tap during a running animation is ignored rather than restarting it.
        if (scaleAnimator.isRunning()) {
            AppLog.error("scale:mScaleAnimator is running!");
            return;
        }

        // Old listeners are removed because each one captures the previous focus point and target
        // scale.
        scaleAnimator.removeAllUpdateListeners();

        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                doodleView.setDoodleScale(value, scaleX, scaleY);
                // When zooming back to 1, the position is also reset on every frame.
                if (endScale == 1.0F) {
                    resetDoodlePosition();
                }
            }
        });
        scaleAnimator.setDuration(300);
        scaleAnimator.setFloatValues(startScale, endScale);
        scaleAnimator.start();
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
     * intrinsic size first; setBackground needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateColorButton(boolean isColorUpdated) {
        if (isColorUpdated) {
            Drawable drawable = getResources().getDrawable(R.drawable.filter_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            colorTextView.setCompoundDrawables(null, drawable, null, null);
            colorTextView.setTextColor(getResources().getColor(R.color.red_c21f2e));
            colorTextView.setBackgroundResource(R.drawable.shape_selected_red_state);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.filter_not_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            colorTextView.setCompoundDrawables(null, drawable, null, null);
            colorTextView.setTextColor(getResources().getColor(R.color.text_light_gray));
            colorTextView.setBackground(null);
        }
    }

    /**
     * 统计filter变更的event埋点
     */
    private void reportFilterEvent(int position) {
        HashMap<String, Object> map = new HashMap<>(4);
        String filter = position == 0 ? "none" :
                position == 1 ? "enh" :
                        position == 2 ? "bw" :
                                position == 3 ? "print" :
                                        position == 4 ? "gray" : "";
        map.put("filter", filter);
        Analytics.trackWithParams("detailFilters", map);
    }

    private void showPdfSizePopup() {
        // The popup is built once, and the presenter's PDF size is copied in only at that time, so
        // later opens keep the popup's own selection.
        if (pdfSizePopup == null) {
            pdfSizePopup = new PdfSizePopupWindow(getActivity());
            pdfSizePopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus dismisses the popup, and the dismiss listener then restores
                    // full window alpha and the down arrow.
                    if (!hasFocus) {
                        pdfSizePopup.dismiss();
                    }
                }
            });
            if (presenter != null) {
                pdfSizePopup.setSelectedPdfSize(presenter.getPdfSize());
            }

            pdfSizePopup.setFocusable(true);
            pdfSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0F);
                    pdfSizeArrow.setImageResource(R.drawable.ic_pdf_size_arrow_down);
                }
            });

            pdfSizePopup.setOnPdfSizeSelectListener(new PdfSizeSelector.PdfSizeSelectListener() {
                @Override
                public void onPdfSizeSelected(PdfSize pdfSize, int position) {
                    // A pick updates the title label and the presenter before the popup closes.
                    showPdfSize(pdfSize);
                    if (presenter != null) {
                        presenter.setPdfSize(pdfSize);
                    }
                    pdfSizePopup.dismiss();
                }
            });
        }
        View anchor = findView(com.ellevik.scannerhd.core.R.id.layout_title_with_register_bar);
        // Offset from the anchor's left edge; with a 1080 px screen and a 600 px popup it is 240,
        // which centres the popup when the anchor starts at the screen edge.
        int x_off = (ScreenUtils.getScreenWidth(getActivity()) - pdfSizePopup.getPopupWidth()) / 2;
        pdfSizePopup.showAsDropDown(anchor, x_off, 0);
        pdfSizePopup.update();
        // The arrow points up while the popup is open and goes back down in the dismiss listener.
        pdfSizeArrow.setImageResource(R.drawable.ic_pdf_size_arrow_up);
    }

    /**
     * Throws on every call, so no code path on this screen may ask for a page config.
     */
    @Override
    protected PageConfig getPageConfig() {
        throw new AbstractMethodError();
    }

    @Override
    protected Bitmap getSourceBitmap() {
        return presenter.getSourceBitmap();
    }

    /**
     * Drawing is switched off, and the doodle view serves to show and zoom the page.
     */
    @Override
    protected boolean isDoodleEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void refreshView() {

    }

    @Override
    protected void onDoodleReady() {
        presenter.onDoodleReady();
    }

    @Override
    public void onDoodleItemSelected(int position) {
        selectDoodleItem(position);
    }

    @Override
    public void onFilterFocused(FilterAdapter.FilterItem filter, int position) {
        editPanel.scrollToFilter(position);
    }

    @Override
    public void showFilters(List<FilterAdapter.FilterItem> filters, int position) {
        editPanel.setFilters(filters, position);
    }

    /**
     * The filter event is tracked before the presenter applies the filter.
     */
    @Override
    public void onFilterSelected(FilterAdapter.FilterItem filter, int position) {
        reportFilterEvent(position);
        presenter.applyFilter(filter, position);
    }

    @Override
    public void onColorChanged(int color, boolean isBrush) {

    }

    /**
     * The doodle file can be null; see getPageImageFile.
     */
    @Override
    public void showDrawingObjs(int type, List<BaseDrawingObj> doodles) {
        loadDrawingObjs(type, doodles, getPageImageFile());
    }

    @Override
    public void onExitRequest() {
    }

    /**
     * Saves with the presenter's current PDF size, then saves the doodle; without a presenter only
     * the doodle save runs. The activity closes later, in onSaveFinished.
     */
    @Override
    protected void onTitleRightClick() {
        if (presenter != null) {
            presenter.save(presenter.getPdfSize());
        }
        saveDoodle();
    }

    /**
     * Cancel tears down the presenter, tracks the exit as cancel and closes the activity without
     * saving.
     */
    @Override
    protected void onTitleLeftClick() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        Analytics.trackWithParams("detailExitEdit",
                AnalyticsParams.singleParam("cancel"));
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void showPdfSize(PdfSize pdfSize) {
        // A null size is logged and the label keeps its old text.
        if (pdfSize == null) {
            AppLog.error("showPdfSize pdfSize is null>error!");
            return;
        }
        pdfSizeText.setText(pdfSize.getName());
    }

    @Override
    public void onSaveFinished() {
        Analytics.trackWithParams("detailExitEdit", AnalyticsParams.singleParam(
                "save"));
        getActivity().finish();
    }

    @Override
    public void updateColorState(boolean isColorUpdated) {
        updateColorButton(isColorUpdated);
        editPanel.setColorUpdated(isColorUpdated);
    }

    @Override
    public void setPresenter(OcrEditPresenter newPresenter) {
        presenter = newPresenter;
    }

    @Override
    public void showPreviewBitmap(Bitmap newPreviewBitmap) {
        setDoodleBitmap(newPreviewBitmap);
    }

    /**
     * The layout is inflated and the progress is hidden even on failure, before the activity is
     * finished. On success the order matters: initViews finds the views, bindListeners needs them,
     * and start comes last.
     */
    @Override
    public void onInitFinished(boolean isInitSuccess) {
        hideProgress();
        inflateContent(R.layout.page_ocr_edit);
        if (!isInitSuccess) {
            AppLog.error("onCreate:isInitSuccess is false!");
            getActivity().finish();
            return;
        }

        // bitmap is an inherited field; without it there is nothing to edit, so the screen closes.
        if (bitmap == null) {
            AppLog.error("onCreate:mBitmap is true!");
            getActivity().finish();
            return;
        }

        initViews(rootView);
        bindListeners();
        start();
    }

    @Override
    protected void onTextRecognized(List<TextBlock> textBlocks, Bitmap size) {
        presenter.onTextRecognized(textBlocks, size);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * These event-bus handlers only forward to the presenter, if one is present.
     */
    @Subscribe
    public void onEventMainThread(RefreshOcrBitmapEvent event) {
        AppLog.error("EBRefreshOcrBitmap:entry!");
        if (presenter != null) {
            presenter.refreshOcrBitmap();
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshDoodleInfoEvent event) {
        AppLog.error("EBRefreshDoodleInfo:entry!");
        if (presenter != null) {
            presenter.refreshDoodleInfo();
        }
    }

    /**
     * Keeps the root view for initViews, which runs later in onInitFinished, then starts presenter
     * initialisation.
     */
    @Override
    public void onViewInit(View v, Bundle savedInstanceState) {
        super.onViewInit(v, savedInstanceState);
        rootView = v;
        presenter.init();
    }

    @Override
    protected DoodlePresenter getDoodlePresenter() {
        return presenter;
    }

    /**
     * Builds the page's doodle file from the current page and document in ScannerSession; returns
     * null when either is missing or the lookup throws.
     */
    @Override
    protected File getPageImageFile() {
        Page pageInfo = ScannerSession.getInstance().getCurrentPage();
        if (pageInfo == null) {
            AppLog.debug("getDocPageConfig:pageInfo is null>error!");
            return null;
        }

        ScannerDocumentPojo documentPojo = ScannerSession.getInstance().getCurrentDocument();
        if (documentPojo == null) {
            return null;
        }

        try {
            return ImageFileUtils.getPageDoodleFile(getHostActivity(), documentPojo.getIdentifier(), pageInfo.getPageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
