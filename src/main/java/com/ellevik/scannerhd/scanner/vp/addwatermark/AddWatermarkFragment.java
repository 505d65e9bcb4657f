/*
 * Runs the watermark editing screen: a list of page previews, sliders for font size, gap and
 * alpha, seven color swatches, and menu items to edit, clear and save. It is the view side of
 * WaterMarkEditContract. User input goes to the presenter's setters, and the presenter pushes back
 * pages, watermark values and save progress. initContent builds the views before it starts the
 * presenter. The page adapter is created with presenter.getType(), so attachPresenter must have
 * run before initContent. Pressing back opens a dialog; choosing drop removes the watermark and
 * closes the activity.
 */
package com.ellevik.scannerhd.scanner.vp.addwatermark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.view.BottomMenuItem;
import com.ellevik.scannerhd.scanner.view.ColorItemView;

import analytics.storage.Analytics;
import app.file.ClickUtils;
import app.file.StatusBarUtils;
import app.watermark.PageAdapter;
import app.watermark.WaterMarkEditContract;
import app.watermark.WaterMarkViewContract;
import logging.Logger;
import ui.dialog.CommonDialog;
import ui.spacing.SpacingItemDecoration;
import util.ValueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加水印界面
 */
public class AddWatermarkFragment extends BaseFragment<WaterMarkEditContract> implements WaterMarkViewContract {

    private SeekBar fontSizeSeekBar;
    private SeekBar gapSeekBar;
    private SeekBar alphaSeekBar;
    private TextView sizeText;
    private TextView gapText;
    private TextView alphaText;
    private View nextView;
    private List<ColorItemView> colorItems;
    private RecyclerView recyclerView;
    private PageAdapter adapter;
    private WaterMarkEditContract presenter;
    /**
     * Created on first use and reused for later back presses.
     */
    private CommonDialog cancelDialog;
    private BottomMenuItem editItem;
    private BottomMenuItem clearItem;

    public static AddWatermarkFragment newInstance() {
        return new AddWatermarkFragment();
    }

    /**
     * Calls that arrive before initRecyclerView has created the adapter are ignored.
     */
    @Override
    public void showPages(List<Page> pages) {
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    @Override
    public void showWaterMark(WaterMark waterMark) {
        if (adapter != null) {
            adapter.setWaterMark(waterMark);
            adapter.refreshWatermarks();
        }
    }

    @Override
    protected WaterMarkEditContract getPresenter() {
        return presenter;
    }

    @Override
    public void initContent(View contentView, Bundle saveInstanceState) {
        titleOverlay = true;
        fitStatusBar = true;

        addContentLayout(R.layout.fragment_add_watermark);
        // Views must exist before the presenter starts, because its callbacks, such as
        // applyWaterMark, use the seek bars without a null check.
        initViews();
        startPresenter();

    }

    @Override
    public void attachPresenter(WaterMarkEditContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showProgress(int current, int total) {
        // For example, current = 3 and total = 10 append "(3/10)" to the prompt.
        setLoadingPrompt(getResources().getString(R.string.ocr_select_pic_dealing) + "(" + current + "/" + total + ")");
    }

    /**
     * Calling setProgress fires the slider listeners below, so applying a watermark also sends the
     * converted values back to the presenter. The labels are read from the bars after they are
     * set. Swatches are compared with alpha stripped, so a swatch matches whatever the alpha is;
     * if no color matches, every swatch ends up unchecked.
     */
    @Override
    public void applyWaterMark(WaterMark waterMark) {
        fontSizeSeekBar.setProgress(ValueConverter.toSizeSliderPercent((int) waterMark.getFontSize()));
        gapSeekBar.setProgress(ValueConverter.toAlphaSliderPercent((int) waterMark.getTracking()));
        alphaSeekBar.setProgress(ValueConverter.getAlphaValue(waterMark.getColor()));
        sizeText.setText(ValueConverter.stepToPercent(fontSizeSeekBar.getProgress()));
        gapText.setText(ValueConverter.toPercentText(gapSeekBar.getProgress()));
        alphaText.setText(ValueConverter.alphaToPercent(alphaSeekBar.getProgress()));
        for (ColorItemView colorItem : this.colorItems) {
            colorItem.setChecked(ValueConverter.stripAlpha(colorItem.getColor()) == ValueConverter.stripAlpha(waterMark.getColor()));
        }
    }

    @Override
    public void onSaved() {
        // The loading view is shown right before the host activity is finished.
        showLoading();
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }

    private void showCancelDialog() {
        Logger.debug("showCancelDialog");
        if (cancelDialog == null) {
            // Drop passes -1 to removeWaterMark and closes the screen. Edit again only dismisses
            // the dialog and keeps the edits.
            cancelDialog = new CommonDialog(getActivity()).build()
                    .setTitle(getString(R.string.str_edit_click_back_alert_tip))
                    .setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.removeWaterMark(-1, getContext());
                            finishActivity();
                        }
                    })
                    .setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();
                        }
                    });
        }
        cancelDialog.show();
    }

    /**
     * 获取控件
     * 初始化选择颜色
     */
    private void initColorItems() {
        final ColorItemView color1 = (ColorItemView) findChildView(R.id.color_1);
        final ColorItemView color2 = (ColorItemView) findChildView(R.id.color_2);
        final ColorItemView color3 = (ColorItemView) findChildView(R.id.color_3);
        final ColorItemView color4 = (ColorItemView) findChildView(R.id.color_4);
        final ColorItemView color5 = (ColorItemView) findChildView(R.id.color_5);
        final ColorItemView color6 = (ColorItemView) findChildView(R.id.color_6);
        final ColorItemView color7 = (ColorItemView) findChildView(R.id.color_7);
        colorItems = new ArrayList<>();
        colorItems.add(color1);
        colorItems.add(color2);
        colorItems.add(color3);
        colorItems.add(color4);
        colorItems.add(color5);
        colorItems.add(color6);
        colorItems.add(color7);
        for (final ColorItemView view : colorItems) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ColorItemView item : colorItems) {
                        item.setChecked(false);
                    }
                    view.setChecked(true);
                    presenter.setColor(view.getColor());
                }
            });
        }
    }

    private void startPresenter() {
        presenter.start();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.rv_list);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        float titleBarHeight = getResources().getDimension(R.dimen.titlebar_height);
        FragmentActivity activity = getActivity();
        // Falls back to 0 when the fragment is not attached to an activity. For example, a 144 px
        // title bar and a 72 px status bar give a top margin of 216 px.
        float statusBarHeight = activity == null ? 0 : StatusBarUtils.getStatusBarHeight(activity);
        // 列表置于标题栏和状态栏下方
        layoutParams.setMargins(layoutParams.leftMargin, (int)(titleBarHeight + statusBarHeight), layoutParams.rightMargin, layoutParams.bottomMargin);
        LinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        // Lets the layout manager prefetch three items ahead during scrolling.
        layoutManager.setInitialPrefetchItemCount(3);
        recyclerView.setLayoutManager(layoutManager);
        int decorationValue = getResources().getDimensionPixelOffset(R.dimen.dimen_15_dip);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(decorationValue, 1);
        recyclerView.addItemDecoration(itemDecoration);
        // Needs the presenter already attached, because presenter.getType() is called here.
        adapter = new PageAdapter(getContext(), presenter.getType(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.id_card_watermark_title);
        initRecyclerView();
        fontSizeSeekBar = (SeekBar) findChildView(R.id.progress_font_size);
        gapSeekBar = (SeekBar) findChildView(R.id.progress_font_gap);
        alphaSeekBar = (SeekBar) findChildView(R.id.progress_alpha);
        sizeText = (TextView) findChildView(R.id.tv_size);
        gapText = (TextView) findChildView(R.id.tv_gap);
        alphaText = (TextView) findChildView(R.id.tv_alpha);
        nextView = findChildView(R.id.rl_next);
        editItem = (BottomMenuItem) findChildView(R.id.menu_edit_watermark);
        clearItem = (BottomMenuItem) findChildView(R.id.menu_clear_watermark);
        clearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {return;}
                Analytics.trackEvent("scannerHD_psc_documentWatermark_clearwatermark_click", null);
                presenter.clearWaterMark();
            }
        });
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) { return; }
                Analytics.trackEvent("scannerHD_psc_documentWatermark_modifywatermark_click", null);
                // The input starts with the presenter's current text. Cancel has no handler of its
                // own, and only confirm sends the edited text to the presenter.
                final CommonDialog dialog = new CommonDialog(getHostActivity()).build()
                        .setTitle(getString(R.string.str_modify_watermark))
                        .setInputText(presenter.getText())
                        .setInputHint(getString(R.string.str_input_watermark))
                        .setNegativeButton(getString(R.string.cancel), null);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isClickWithin(200)) {return;}
                        presenter.setText(dialog.getInputText());
                    }
                };
                dialog.setPositiveButtonWhite(getString(R.string.confirm), listener);
                dialog.show();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) { return; }
                Analytics.trackEvent("scannerHD_psc_documentWatermark_OK_click", null);
                presenter.save();
            }
        });

        // onProgressChanged fires on both user and programmatic changes. The stop handler sends
        // the final value again once dragging ends.
        gapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gapText.setText(ValueConverter.toPercentText(gapSeekBar.getProgress()));
                presenter.setTracking(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                gapText.setText(ValueConverter.toPercentText(gapSeekBar.getProgress()));
                presenter.setTracking(seekBar.getProgress());
            }
        });

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(ValueConverter.stepToPercent(fontSizeSeekBar.getProgress()));
                presenter.setFontSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeText.setText(ValueConverter.stepToPercent(fontSizeSeekBar.getProgress()));
                presenter.setFontSize(seekBar.getProgress());
            }
        });

        // Here the presenter is updated before the label, the reverse of the other two sliders;
        // both use the same progress value.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.setAlpha(progress);
                alphaText.setText(ValueConverter.alphaToPercent(alphaSeekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                alphaText.setText(ValueConverter.alphaToPercent(alphaSeekBar.getProgress()));
                presenter.setAlpha(seekBar.getProgress());
            }
        });
        // Set up last, after every slider listener is in place.
        initColorItems();
    }

    private void finishActivity() {
        // This is null once the fragment is detached, and then nothing is finished.
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
