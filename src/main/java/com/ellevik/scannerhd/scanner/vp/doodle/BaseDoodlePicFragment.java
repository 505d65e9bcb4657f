/*
 * Drives a page-annotation screen: a bottom menu switches between a brush bar with six color
 * swatches, a watermark bar with a list and two sliders, and a signature bar with a list and a
 * membership badge. setupViews must run after initContent has added the page_ocr_doodle_pic
 * layout; it finds and builds the views through initViews, then wires the click handlers through
 * bindClickListeners. Most user actions go to abstract hooks such as onWatermarkAddClicked,
 * onSignSelected and onFontSizeChanged, and data comes back in through setWatermarks,
 * setSignatures and setCanvasSize. Bar visibility changes are posted to the UI thread with bolts
 * Task, and touches on the drawing surface fade the bottom and title bars in or out.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hzw.doodle.DoodleColor;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.view.CheckView;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.CollectionUtils;

import analytics.labels.AnalysisManager;
import logging.Logger;
import ui.dialog.CommonDialog;
import util.ValueConverter;
import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * OCR文档编辑页
 */
public abstract class BaseDoodlePicFragment<T> extends BaseDoodleViewFragment<T> {

    /**
     * Becomes true at the start of setupViews and is never reset in this class; it is protected so
     * subclasses can read it.
     */
    protected boolean initialized = false;

    /**
     * 目前支持的颜色
     */
    private int colors[] = new int[]{0xFFFE3A2E, 0xFFFFCC01, 0xFF35C759, 0xFF0061FB, 0xFFFFFFFF, 0xFF000000};
    /**
     * Holds one CheckView per entry of colors, in the same order, so a view's position here equals
     * its color index, which the swatch click handler relies on when it deselects the others.
     */
    private List<CheckView> colorViews = new ArrayList<>();
    /**
     * Starting swatch, an index into colors. Clicking a swatch does not update this field, so
     * initDrawInfo always applies colors[selectedColorIndex] again.
     */
    int selectedColorIndex = 2;
    private LinearLayout colorBar;
    private LinearLayout penBar;
    private LinearLayout watermarkBar;
    private LinearLayout signBar;
    private TextView brushText;
    private TextView watermarkText;
    private TextView signText;
    private ImageView brushIcon;
    private ImageView watermarkIcon;
    private ImageView signIcon;
    private SeekBar fontSizeSeekBar;
    private SeekBar fontGapSeekBar;
    private RecyclerView watermarkList;
    private WaterMarkAdapter watermarkAdapter;
    private RecyclerView signList;
    private SignatureAdapter signAdapter;
    private LinearLayout watermarkLayout;
    private LinearLayout brushLayout;
    private RelativeLayout signLayout;
    private CommonDialog watermarkDeleteDialog;
    private CommonDialog signDeleteDialog;
    private ImageView addSignButton;
    private ImageView signVipIcon;
    /**
     * Both animations are created in initViews with a 150 ms duration, and one instance of each is
     * reused for every view that fades.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private View preWhiteView; // 预置白色页



    /**
     * Does nothing on null or on a view that is not visible, so repeated calls don't restart the
     * fade. clearAnimation cancels a fade-in still running before the fade-out starts, and the
     * view becomes GONE right after the animation starts.
     */
    private void hideWithFade(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        view.clearAnimation();
        view.startAnimation(fadeOutAnimation);
        view.setVisibility(View.GONE);
    }



    /**
     * Mirror of hideWithFade: it skips null or already visible views, cancels any running
     * animation, then starts the fade-in and makes the view VISIBLE.
     */
    private void showWithFade(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        view.startAnimation(fadeInAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The title, next and confirm views below are looked up in initViews before its early return,
     * so bindClickListeners can use them.
     */
    private RelativeLayout titleLayout;
    private RelativeLayout nextLayout;
    private TextView closeDivider;
    private TextView cancelText;
    private TextView saveText;

    private TextView undoButton;
    private View bottomBar;
    private TextView bottomText;
    private View vipBar;
    private View vipCloseButton;

    private LinearLayout bottomOperateLayout;

    /**
     * Page mode 1 hides the operate row and any other mode shows it. The view is looked up again
     * on every call.
     */
    private void updateBottomOperate() {
        bottomOperateLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_bottom_operate);
        bottomOperateLayout.setVisibility(getPageMode() == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Lookup order matters here: everything bindClickListeners and onDoodleTouch touch is found
     * before initDoodleView. If editDoodleView is still null afterwards, the method returns and
     * leaves the tool bars, sliders, lists, animations and swatches unset. That is why
     * setRedoEnabled, onSignSelectChanged, updateWatermarkBar and setWatermarks check their fields
     * for null first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        vipBar = findChildView(R.id.layout_vip_bar);
        vipCloseButton = findChildView(R.id.iv_vip_close);

        setTitleBarVisibility(View.VISIBLE);

        // In the light theme, 0 is passed instead of a drawable id; only the dark theme supplies
        // the dark back icon.
        int leftIcon = 0;
        if (isDarkTheme()) {
            leftIcon = R.drawable.ic_title_bar_back_dark;
        }
        setLeftIcon(leftIcon);

        doodleContainer = (FrameLayout) findChildView(R.id.id_fl_doodle_container);

        closeDivider = (TextView) findChildView(R.id.close_divider);
        undoButton = (TextView) findChildView(R.id.btn_undo);
        bottomText = (TextView) findChildView(R.id.tv_bottom_text);
        cancelText = (TextView) findChildView(R.id.id_ocr_edit_leftTextView);
        saveText = (TextView) findChildView(R.id.id_ocr_edit_rightTextView);
        titleLayout = (RelativeLayout) findChildView(R.id.id_ocr_edit_layout_title);
        signLayout = (RelativeLayout) findChildView(R.id.id_ll_ocr_edit_sign);
        brushLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_brush);
        watermarkLayout = (LinearLayout) findChildView(R.id.id_ll_ocr_watermark);
        bottomBar = findChildView(R.id.id_ll_ocr_edit_bar);
        preWhiteView = findChildView(R.id.id_doodle_pic_pre_white_view);

        boolean isDarkTheme = isDarkTheme();
        nextLayout = (RelativeLayout) findChildView(R.id.rl_next);
        // The next button appears only in the dark theme, while setupBottomButtons shows
        // layout_close_confirm only in the light theme, so each theme gets one of the two confirm
        // controls.
        nextLayout.setVisibility(isDarkTheme ? View.VISIBLE : View.GONE);

        vipBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps are dropped using ClickUtils with a window of 200, so the purchase
                // screen is not opened twice.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }

                // getActivity can be null when the fragment is detached by the time the click is
                // handled, and then the tap is ignored.
                if (getActivity() != null) {
                    VipManager.openBuyVelreRix(
                            getActivity(),
                            11,
                            "sign",
                            "sign",
                            true);
                }
            }
        });

        vipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipBar.setVisibility(View.GONE);
            }
        });

        // The next button, the save text and tv_bottom_right all lead to checkSignItemsVip.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSignItemsVip();
            }
        });

        // initDoodleView is expected to create editDoodleView. The bottom operate row is updated
        // even when that fails.
        initDoodleView();

        updateBottomOperate();

        // Everything after this point needs a working doodle view, including initColorBar, which
        // sets colors on doodleView.
        if (editDoodleView == null) {
            return;
        }

        colorBar = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_color_bar);
        penBar = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_pen_bar);
        watermarkBar = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_watermark_bar);
        signBar = (LinearLayout) findChildView(R.id.id_ll_ocr_edit_sigh_bar);
        brushText = (TextView) findChildView(R.id.id_tv_ocr_edit_brush);
        watermarkText = (TextView) findChildView(R.id.id_tv_ocr_watermark);
        signText = (TextView) findChildView(R.id.id_tv_ocr_edit_sign);

        brushIcon = (ImageView) findChildView(R.id.id_img_ocr_edit_brush);
        watermarkIcon = (ImageView) findChildView(R.id.id_img_ocr_edit_watermark);
        signIcon = (ImageView) findChildView(R.id.id_img_ocr_edit_sign);

        // Both lists and their listeners are set up before the fade animations and swatches.
        initWatermarkBar();
        initSignBar();

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(150);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(150);

        // initColorBar needs colorBar found above, and setupBottomButtons needs closeDivider,
        // which is set before the early return.
        initColorBar();
        setupBottomButtons();
    }

    /**
     * The gap slider reports to onFontGapChanged on every progress change, whether or not it came
     * from the user, and once more with the final value when dragging stops, so the hook can get
     * the same value twice. The size slider reports only through onProgressChanged. Progress set
     * by setCanvasSize also reaches both hooks.
     */
    private void initWatermarkBar() {
        addWatermarkButton = (ImageView) findChildView(R.id.iv_add_watermark);
        fontSizeSeekBar = (SeekBar) findChildView(R.id.progress_font_size);
        fontGapSeekBar = (SeekBar) findChildView(R.id.progress_font_gap);
        fontGapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onFontGapChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onFontGapChanged(seekBar.getProgress());
            }
        });
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onFontSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        watermarkList = (RecyclerView) findChildView(R.id.rv_watermark);
        addWatermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWatermarkAddClicked();
            }
        });
        // Both lists scroll horizontally, and each item gets a right offset of dimen_19_dip, the
        // last item included.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        watermarkList.setLayoutManager(layoutManager);
        watermarkList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = (int) getResources().getDimension(R.dimen.dimen_19_dip);
            }
        });
        // Selection toggles go straight to onWatermarkEdited, while delete requests first go
        // through the confirmation dialog.
        watermarkAdapter = new WaterMarkAdapter();
        watermarkAdapter.setListener(new WaterMarkAdapter.WaterMarkListener() {
            @Override
            public void onWaterMarkSelected(WaterMark watermark, int position, boolean selected) {
                onWatermarkEdited(watermark, position, selected);
            }

            @Override
            public void onWaterMarkDelete(WaterMark watermark, int position) {
                onWatermarkRemoveRequested(watermark, position);
            }
        });
        watermarkList.setAdapter(watermarkAdapter);
    }

    /**
     * Only reorders the arguments for confirmDeleteWatermark.
     */
    private void onWatermarkRemoveRequested(WaterMark watermark, int position) {
        confirmDeleteWatermark(position, watermark);
    }

    /**
     * The dialog and its cancel button are built once and reused. The delete button is bound again
     * on every call because its listener captures this request's signature and position; binding
     * it once would delete the first signature asked about. On confirm, the adapter drops the item
     * before onSignDeleted tells the subclass.
     */
    private void confirmDeleteSignature(int position, Signature signature) {
        if (signDeleteDialog == null) {
            signDeleteDialog = new CommonDialog(getActivity())
                    .build()
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.delete_signature))
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            signDeleteDialog.dismiss();
                        }
                    });
        }
        signDeleteDialog.setPositiveButtonWhite(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signAdapter.removeSignature(signature, position);
                onSignDeleted(signature, position);
            }
        });
        signDeleteDialog.show();
    }

    /**
     * Same lazy-built, reused dialog as confirmDeleteSignature. The delete listener is replaced on
     * each call so that it removes the watermark and position passed this time, then calls
     * onWatermarkDeleted.
     */
    private void confirmDeleteWatermark(int position, WaterMark watermark) {
        if (watermarkDeleteDialog == null) {
            watermarkDeleteDialog = new CommonDialog(getActivity())
                    .build()
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.delete_watermark))
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            watermarkDeleteDialog.dismiss();
                        }
                    });
        }
        watermarkDeleteDialog.setPositiveButtonWhite(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watermarkAdapter.removeWaterMark(watermark, position);
                onWatermarkDeleted(watermark, position);
            }
        });
        watermarkDeleteDialog.show();
    }

    /**
     * Builds one swatch per color, each with width 0 and weight 1, so the six swatches share the
     * bar width equally. The swatch at selectedColorIndex starts selected, and its inner color is
     * applied to doodleView right away.
     */
    private void initColorBar() {
        for (int i = 0; i < colors.length; ++i) {
            final int index = i;
            int color = colors[i];
            final CheckView checkView = new CheckView(getActivity(), color);
            checkView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            checkView.setIndex(index);
            if (selectedColorIndex == index) {
                checkView.setIsSelect(true);
                doodleView.setColor(new DoodleColor(checkView.getInnerColor()));
            }

            // Only an exact match with opaque white gets the white style, so a near-white color
            // would be drawn like the others.
            if (color == 0xFFFFFFFF) {
                checkView.setWhite(true);
            } else {
                checkView.setWhite(false);
            }
            // Selects the tapped swatch, applies its inner color, then deselects every other
            // selected swatch. The index check skips the tapped one. For example, tapping swatch 4
            // while swatch 2 is selected leaves only 4 selected.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = checkView.getIndex();
                    checkView.setIsSelect(true);
                    doodleView.setColor(new DoodleColor(checkView.getInnerColor()));
                    for (int i = 0; i < colorViews.size(); ++i) {
                        if (i == index) {
                            continue;
                        }
                        CheckView colorView = colorViews.get(i);
                        if (colorView!=null && colorView.getIsSelect()) {
                            colorView.setIsSelect(false);
                        }
                    }
                }

            });
            colorBar.addView(checkView);
            colorViews.add(checkView);
        }
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
     * intrinsic size first; without that the icon would have zero size.
     */
    private void updateUndoIcon(boolean enabled) {
        Drawable drawable;
        if (enabled) {
            drawable = getResources().getDrawable(R.drawable.doodle_withdraw_white);
        } else {
            drawable = getResources().getDrawable(R.drawable.doodle_withdraw_gray);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        undoButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The icon is enabled while getCanWithdrawCount is above 0. For example, one stroke gives a
     * count of 1 and the white icon; undoing it gives 0 and the gray one.
     */
    private void checkUndoState() {
        if (editDoodleView == null) {
            Logger.error("checkUndoButtonState:mDoodleView is null>error!");
            return;
        }
        updateUndoIcon(editDoodleView.getCanWithdrawCount() > 0);
    }

    @Override
    public void initContent(View parentView, Bundle savedInstanceState) {
        super.initContent(parentView, savedInstanceState);

        // The base title bar is hidden here. initViews makes it visible again once the views are
        // built.
        setTitleBarVisibility(View.GONE);
        // The layout added here holds every id that initViews and the other lookups search for, so
        // it must be in place before setupViews runs.
        addContentLayout(R.layout.page_ocr_doodle_pic);
    }

    /**
     * Always true: this screen always allows editing the doodle.
     */
    @Override
    protected boolean isDoodleEditable() {
        return true;
    }

    /**
     * layout_close_confirm shows only in the light theme. closeDivider hides in page mode 1,
     * matching the operate row in updateBottomOperate.
     */
    private void setupBottomButtons() {
        boolean showDivider = false;
        if (!isDarkTheme()) {
            showDivider = true;
        }
        findChildView(R.id.layout_close_confirm).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        closeDivider.setVisibility(getPageMode() == 1 ? View.GONE : View.VISIBLE);

        findChildView(R.id.tv_bottom_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes only when hasUnsavedChanges returns false; otherwise the tap
                // does nothing here.
                if (!hasUnsavedChanges()) {
                    // 直接关闭
                    getActivity().finish();
                }
            }
        });
        findChildView(R.id.tv_bottom_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSignItemsVip();
            }
        });
    }

    /**
     * Despite the name, this swaps the brush icon and text between the selected look (orange) and
     * the normal look, then shows or hides the pen bar. A null penBar means initViews has not run
     * or returned early.
     */
    protected void setRedoEnabled(boolean enabled) {
        if (penBar == null) {
            return;
        }

        Drawable drawable;
        if (enabled) {
            drawable = getResources().getDrawable(R.drawable.icon_brush_selected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            brushIcon.setImageDrawable(drawable);
            brushText.setTextColor(getResources().getColor(R.color.orange));
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_brush);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            brushIcon.setImageDrawable(drawable);
            brushText.setTextColor(getResources().getColor(R.color.bottom_menu_text_color));
        }

        // Only the visibility change is posted to the UI thread; the icon and text updates above
        // run on the calling thread.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                penBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onDoodleReady() {
        // Work that needs the icons waits for loadDoodleIcons to finish: restore the saved
        // drawings, refresh the undo icon, then remove the preset white page covering the canvas.
        loadDoodleIcons(new Runnable() {
            @Override
            public void run() {
                initDrawInfo();
                checkUndoState();
                if (preWhiteView != null) {
                    preWhiteView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A new item raises the undo count, so the undo icon is refreshed after the base class records
     * it.
     */
    @Override
    protected void onItemAdded() {
        super.onItemAdded();
        checkUndoState();
    }

    @Override
    protected void onDoodleRevoked() {
        // Only the title bar is hidden, without a fade back in. onDoodleTouch shows it again when
        // it restores the bottom bar.
        hideWithFade(titleLayout);
    }

    /**
     * Clearing the canvas causes no UI update here.
     */
    @Override
    protected void onDoodleCleared() {
    }

    /**
     * Chooses the back icon, whether the next button shows, and whether the close-confirm row
     * shows.
     */
    protected abstract boolean isDarkTheme();

    /**
     * Value 1 hides both the bottom operate row and the close divider.
     */
    protected abstract int getPageMode();

    /**
     * With no page config, the error is logged and no saved drawings are restored. Otherwise the
     * starting color is applied again, and the drawing objects stored in the page config are
     * restored, with the page directory passed along with them.
     */
    private void initDrawInfo() {
        PageConfig docPageConfig = getPageConfig();
        if (docPageConfig == null) {
            Logger.error("initDrawInfo: docPageConfig is null>error!");
            return;
        }
        Logger.debug("initDrawInfo: filter="+docPageConfig.getFilter() + " rotate="+docPageConfig.getRotateToAngle());
        doodleView.setColor(new DoodleColor(colors[selectedColorIndex]));
        File parentDir = getPageDir();
        initDrawInfos(0, docPageConfig.getDrawingObj(), parentDir);
    }

    /**
     * Must run after initViews, which looks up every view used here. Those lookups happen before
     * its early return, so these views are always found.
     */
    private void bindClickListeners() {
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo then refreshes the icon, so it turns gray once the last stroke is undone.
                doodleView.undo();
                checkUndoState();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSignItemsVip();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike tv_bottom_left, this closes without checking hasUnsavedChanges.
                getActivity().finish();
            }
        });
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignClicked();
            }
        });
        brushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBrushClicked();
            }
        });
        watermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is recorded before the subclass handles the tap.
                AnalysisManager.eventAction("paintWmarkClick");
                onWatermarkPaintClicked();
            }
        });
    }

    /**
     * signAdapter is not created here; setSignatures builds it. The VIP badge is hidden for
     * members and shown both for non-members and when the membership lookup fails.
     */
    private void initSignBar() {
        addSignButton = (ImageView) findChildView(R.id.iv_add_sigh);
        signList = (RecyclerView) findChildView(R.id.rv_sign);
        signVipIcon = (ImageView) findChildView(R.id.iv_sign_vip);
        addSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignAddClicked();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        signList.setLayoutManager(layoutManager);
        signList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = (int) getResources().getDimension(R.dimen.dimen_19_dip);
            }
        });

        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                signVipIcon.setVisibility(userVipInfo.isUserVip() ? View.GONE : View.VISIBLE);
            }
            @Override
            public void onVipLoadFailed() {
                signVipIcon.setVisibility(View.VISIBLE);
            }
        }).refreshVipSilently();
    }

    /**
     * Sets initialized before the views are built. initViews must come before
     * bindClickListeners, which uses the views it finds.
     */
    protected void setupViews() {
        initialized = true;
        initViews();
        bindClickListeners();
    }

    /**
     * The selection is set before the list so the adapter has it when binding the new items. The
     * list is hidden unless CollectionUtils reports it non-empty.
     */
    protected void setWatermarks(List<WaterMark> watermarks, WaterMark selectedWaterMark) {
        if (watermarkList == null) {
            return;
        }
        watermarkAdapter.setSelectedWaterMark(selectedWaterMark);
        watermarkAdapter.setWaterMarks(watermarks);
        watermarkList.setVisibility(CollectionUtils.isNotEmpty(watermarks) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new adapter on every call, replacing the previous one and its listener. signList is
     * not null-checked, so this needs initSignBar to have run, which happens only when initViews
     * gets past its early return.
     */
    protected final void setSignatures(List<Signature> signatures) {
        signAdapter = new SignatureAdapter();
        signAdapter.setSignatures(signatures);
        signAdapter.setListener(new SignatureAdapter.SignatureListener() {
            @Override
            public void onSignatureSelected(Signature signature, boolean isAddSign) {
                onSignSelected(signature, isAddSign);
            }

            @Override
            public void onSignatureDelete(Signature signature, int position) {
                confirmDeleteSignature(position, signature);
            }
        });
        signList.setAdapter(signAdapter);
        signList.setVisibility(CollectionUtils.isNotEmpty(signatures) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setWatermarks, this keeps the adapter's current selection and only replaces the
     * items.
     */
    protected void setWatermarkList(List<WaterMark> watermarks) {
        if (watermarkAdapter == null) {
            Logger.error(logTag, "watermark adapter null error.");
            return;
        }
        watermarkAdapter.setWaterMarks(watermarks);
        watermarkList.setVisibility(CollectionUtils.isNotEmpty(watermarks) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only passes the watermark to setSelectedWaterMark; no item is taken out of the list here.
     */
    protected void removeWaterMark(WaterMark watermark) {
        if (watermarkAdapter == null) {
            return;
        }
        watermarkAdapter.setSelectedWaterMark(watermark);
    }

    protected abstract void onWatermarkDeleted(WaterMark watermark, int position);

    protected abstract void onSignDeleted(Signature signature, int position);

    protected abstract void onSignSelected(Signature signature, boolean isAddSign);

    protected abstract void onWatermarkEdited(WaterMark watermark, int position, boolean selected);

    /**
     * width sets the font-size slider and alpha sets the font-gap slider, each converted to a
     * slider percent by ValueConverter. Since the listeners ignore fromUser, these setProgress
     * calls also reach onFontSizeChanged and onFontGapChanged.
     */
    public void setCanvasSize(int width, int alpha) {
        if (fontSizeSeekBar != null) {
            int progressWidth = ValueConverter.toSizeSliderPercent(width);

            fontSizeSeekBar.setProgress(progressWidth);
        }

        if (fontGapSeekBar != null) {
            int progressAlpha = ValueConverter.toAlphaSliderPercent(alpha);

            fontGapSeekBar.setProgress(progressAlpha);
        }
    }

    /**
     * Each touch toggles the bottom bar. Hiding it also hides the title, and showing it brings
     * the title back too.
     */
    @Override
    protected void onDoodleTouch(MotionEvent event, View v) {
        // The bottom bar's visibility is the only state read, and the title bar follows it. The
        // bottom bar is found before the early return in initViews.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            hideWithFade(bottomBar);
            hideWithFade(titleLayout);
        } else {
            showWithFade(bottomBar);
            showWithFade(titleLayout);
        }
    }

    protected abstract void onWatermarkAddClicked();

    protected abstract void onWatermarkPaintClicked();

    protected abstract void onFontSizeChanged(int progress);

    protected abstract void onFontGapChanged(int progress);

    /**
     * Found and given its click listener in initWatermarkBar.
     */
    private ImageView addWatermarkButton;

    protected abstract void onSignAddClicked();

    /**
     * No-op by default; subclasses may override it to react to the sign tab.
     */
    protected void onSignClicked() {
    }

    /**
     * No-op by default; subclasses may override it to react to the brush tab.
     */
    protected void onBrushClicked() {
    }

    /**
     * Only sets the text of bottomText; nothing is shown if initViews has not run yet.
     */
    public void showToast3(String value) {
        if (bottomText != null) {
            bottomText.setText(value);
        }
    }

    /**
     * The selection goes to the base class first, even when the bars are missing. When selected, a
     * non-member sees the VIP bar at dimen_29_dip from the top, and a failed lookup shows it at
     * dimen_27_dip. When deselected, the bar hides at once.
     */
    protected void onSignSelectChanged(boolean isSelected) {
        super.selectSignBitmap(isSelected);
        if (signBar == null) {
            return;
        }

        Drawable drawable;
        if (isSelected) {
            drawable = getResources().getDrawable(R.drawable.icon_sign_sel);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            signIcon.setImageDrawable(drawable);
            signText.setTextColor(getResources().getColor(R.color.orange));

            new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoaded(UserVipInfo userVipInfo) {
                    if (userVipInfo.isUserVip()) {
                        vipBar.setVisibility(View.GONE);
                    } else {
                        vipBar.setVisibility(View.VISIBLE);

                        int marginTopId = R.dimen.dimen_29_dip;
                        int marginTop = getResources().getDimensionPixelSize(marginTopId);

                        vipBar.setY(marginTop);
                    }
                }
                @Override
                public void onVipLoadFailed() {
                    vipBar.setVisibility(View.VISIBLE);

                    int marginTopId = R.dimen.dimen_27_dip;
                    int marginTop = getResources().getDimensionPixelSize(marginTopId);

                    vipBar.setY(marginTop);
                }
            }).refreshVipSilently();
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_sign);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            signIcon.setImageDrawable(drawable);
            signText.setTextColor(getResources().getColor(R.color.bottom_menu_text_color));

            vipBar.setVisibility(View.GONE);
        }

        // As in setRedoEnabled, only the bar visibility is posted to the UI thread.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                signBar.setVisibility(isSelected ?
                        View.VISIBLE : View.GONE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same highlight-and-toggle pattern as onSignSelectChanged for the watermark tab, with no
     * membership check.
     */
    protected void updateWatermarkBar(boolean isSelected) {
        if (watermarkBar == null) {
            Logger.error(logTag, "set water mark bar .");
            return;
        }

        Drawable drawable;
        if (isSelected) {
            drawable = getResources().getDrawable(R.drawable.icon_water_sel);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            watermarkIcon.setImageDrawable(drawable);
            watermarkText.setTextColor(getResources().getColor(R.color.orange));
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_watermark);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            watermarkIcon.setImageDrawable(drawable);
            watermarkText.setTextColor(getResources().getColor(R.color.bottom_menu_text_color));
        }

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                watermarkBar.setVisibility(isSelected ?
                        View.VISIBLE : View.GONE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns whatever hasUnsavedChanges reports, the same check that gates tv_bottom_left.
     */
    @Override
    public boolean onBackPressed() {
        return hasUnsavedChanges();
    }

    protected abstract boolean hasUnsavedChanges();

}
