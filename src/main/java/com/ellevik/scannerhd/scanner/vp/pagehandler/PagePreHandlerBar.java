/*
 * Drives the bottom bar of a page editing screen: crop, next, color filters, text, Word and Excel
 * OCR, translation and edit tools, each forwarded to a PageOpsListener. onViewCreated looks up the
 * views and routes their clicks to the shared onClick dispatcher. A sub-menu container switches
 * between the filter, markup and recognize panels through toggleSubMenu. The color filter list and
 * its two tabs keep each other in step without re-triggering, and VIP badges are refreshed after
 * OCR result status changes through a silent VIP lookup.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import app.colorfilter.ColorFilterAdapter;
import app.colorfilter.ColorFilterPanel;
import app.file.ClickUtils;
import app.file.LocaleInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import logging.Logger;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.BottomMenuItem;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import ui.base.ViewController;
import util.ViewAnimations;

import pageedit.PageOpsListener;

import java.util.List;

public class PagePreHandlerBar extends ViewController<Integer> implements View.OnClickListener {
    private static final String TAG = "a";
    private Context appContext;
    ImageView previewImage;
    BottomMenuItem cropMenu;
    PageOpsListener presenter;

    private FrameLayout subMenuContainer;
    private ImageView nextButton;
    /**
     * Panel currently shown in subMenuContainer, or null once it has been hidden; it starts as the
     * filter panel.
     */
    private View currentSubMenu;
    /**
     * Panel saved by dismissSubMenu for restoreSubMenu to show again; null when nothing is
     * pending.
     */
    private View pendingSubMenu;
    /**
     * Last panel shown by toggleSubMenu, starting as the filter panel; dismissSubMenu saves it as
     * the pending panel.
     */
    private View defaultSubMenu;
    private CheckBox coverAllCheck;
    private TabLayout filterTabs;
    private ColorFilterPanel colorFilterController;
    private TabLayout.OnTabSelectedListener filterTabListener;
    private LinearLayout filterSubMenu;
    private LinearLayout markupSubMenu;
    private LinearLayout recognizeSubMenu;
    private BottomMenuItem ocrTxtMenu;
    private TextView txtAlreadyText;
    private BottomMenuItem watermarkMenu;
    private BottomMenuItem ocrWordMenu;
    private TextView wordAlreadyText;
    private BottomMenuItem ocrExcelMenu;
    private TextView excelAlreadyText;
    private BottomMenuItem eraserMenu;
    private BottomMenuItem translationMenu;
    private BottomMenuItem signMenu;
    private BottomMenuItem brushMenu;
    private RelativeLayout ocrLayout;
    private ImageView txtVipIcon;
    private ImageView txtAlreadyIcon;
    private ImageView excelVipIcon;
    private ImageView excelAlreadyIcon;
    private ImageView wordAlreadyIcon;
    private RelativeLayout excelLayout;
    private View wordLayout;
    private LinearLayout translationLayout;
    private View eraserLayout;
    private View brushLayout;
    private View watermarkLayout;
    private View signLayout;
    private View signVipView;
    private View signMagicView;

    public PagePreHandlerBar(Context context, PageOpsListener presenter) {
        super(context);
        this.presenter = presenter;
        this.appContext = context;
    }

    /**
     * 滤镜
     */
    private void initColorFilter(View view) {
        LinearLayout filterList = view.findViewById(R.id.id_ll_ocr_edit_option);

        // Callbacks from the filter list. The coverAllCheck read here is assigned in
        // initFilterTabs before this method runs, so it is non-null when a callback fires.
        colorFilterController = new ColorFilterPanel(filterList, appContext, new ColorFilterPanel.PanelListener() {
            @Override
            public void onColorSelected(int index, boolean selected) {
                if (presenter != null) {
                    presenter.onColorFilterSelected(index, selected, coverAllCheck.isChecked());
                }
            }

            @Override
            public void onScrolledAwayFromEnd() {
                if (filterTabs != null) {
                    // The tab listener is detached while the tab is selected, so onTabSelected
                    // does not scroll the list back to the first item while the user is scrolling
                    // it. It is reattached right after.
                    filterTabs.removeOnTabSelectedListener(filterTabListener);
                    filterTabs.selectTab(filterTabs.getTabAt(0));
                    filterTabs.addOnTabSelectedListener(filterTabListener);
                }
            }

            @Override
            public void onColorItemClicked(ColorFilterAdapter.ColorFilterItem filterItem, int position) {
                if (presenter != null) {
                    presenter.onColorItemClicked(filterItem, position);
                }
            }

            @Override
            public void onScrolledToEnd() {
                if (filterTabs != null) {
                    // Same detach, select and reattach step, this time selecting tab 1 to mark the
                    // end of the list.
                    filterTabs.removeOnTabSelectedListener(filterTabListener);
                    filterTabs.selectTab(filterTabs.getTabAt(1));
                    filterTabs.addOnTabSelectedListener(filterTabListener);
                }
            }

            @Override
            public void onClearClicked() {
                if (presenter != null) {
                    presenter.onClearFilterClicked(coverAllCheck.isChecked());
                }
            }
        });

    }

    /**
     * 全局滤镜按钮
     */
    private void initFilterTabs(View contentView) {
        // Assigned before initColorFilter because the filter callbacks read its checked state.
        coverAllCheck = contentView.findViewById(R.id.check_cover_all);
        coverAllCheck.setOnClickListener(this);
        coverAllCheck.setChecked(false);

        initColorFilter(contentView);

        // 选中tab时滚动滤镜列表
        filterTabs = contentView.findViewById(R.id.tl_filter);
        filterTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 scrolls to the first filter and tab 1 to the last; other positions do
                // nothing.
                if (tab.getPosition() == 0) {
                    colorFilterController.scrollToFirst();
                } else if (tab.getPosition() == 1) {
                    colorFilterController.scrollToLast();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        filterTabs.addOnTabSelectedListener(filterTabListener);
    }

    private void initEditButtons(View contentView) {
        eraserLayout = contentView.findViewById(R.id.id_ll_ocr_edit_rubber);
        brushLayout = contentView.findViewById(R.id.id_ll_ocr_edit_brush);
        watermarkLayout = contentView.findViewById(R.id.id_ll_ocr_watermark);
        signLayout = contentView.findViewById(R.id.id_ll_ocr_edit_sign);
        eraserLayout.setOnClickListener(this);
        brushLayout.setOnClickListener(this);
        watermarkLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        signVipView = contentView.findViewById(R.id.iv_sign_vip);
        signMagicView = contentView.findViewById(R.id.iv_sign_magic);
    }

    private void initOcrButtons(View parentView) {
        ocrLayout = parentView.findViewById(R.id.layout_ocr);
        txtVipIcon = parentView.findViewById(R.id.iv_text_vip);
        txtAlreadyIcon = parentView.findViewById(R.id.iv_text_already);
        excelLayout = parentView.findViewById(R.id.layout_excel);
        wordLayout = parentView.findViewById(R.id.layout_word);
        excelAlreadyIcon = parentView.findViewById(R.id.iv_excel_already);
        wordAlreadyIcon = parentView.findViewById(R.id.iv_word_already);
        excelVipIcon = parentView.findViewById(R.id.iv_excel_vip);
        translationLayout = parentView.findViewById(R.id.ll_translation);
        ocrLayout.setOnClickListener(this);
        excelLayout.setOnClickListener(this);
        translationLayout.setOnClickListener(this);
        wordLayout.setOnClickListener(this);
    }

    /**
     * Shows or hides a panel in subMenuContainer, animating the change, and passes false to the
     * presenter's onSubMenuStateChanged on every call.
     */
    private void toggleSubMenu(View subMenu, boolean visible) {
        int menuHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_sub_menu_height);
        if (visible) {
            // Remembered so that a later dismissSubMenu followed by restoreSubMenu brings back the
            // last shown panel.
            defaultSubMenu = subMenu;
        }
        boolean menuVisible = subMenuContainer.getVisibility() == View.VISIBLE;
        // When the container is hidden, this sets the panel's own visibility and, when showing,
        // hides a different panel that was current. It then slides the container in;
        // currentSubMenu becomes the panel, or null when hiding.
        if (!menuVisible) {
            subMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (currentSubMenu != null && currentSubMenu != subMenu && visible) {
                currentSubMenu.setVisibility(View.GONE);
            }
            ViewAnimations.slideIn(subMenu, subMenuContainer, menuHeight);
            currentSubMenu = visible ? subMenu : null;
        } else if (!visible) {
            ViewAnimations.slideOut(subMenuContainer, (View) subMenuContainer.getParent(), subMenu, menuHeight);
            currentSubMenu = null;
        } else if (currentSubMenu != subMenu) {
            ViewAnimations.fadeSlideIn(currentSubMenu, subMenu, subMenuContainer, menuHeight);
            currentSubMenu = subMenu;
        }
        if (presenter != null) {
            presenter.onSubMenuStateChanged(false);
        }

    }

    /**
     * Does nothing until onViewCreated has found the next button.
     */
    public void setNextButtonBackground(int resId) {
        if (nextButton != null) {
            nextButton.setBackground(appContext.getResources().getDrawable(resId));
        }
    }

    /**
     * 更新当前页面的滤镜
     *
     * @param index          滤镜index
     * @param selected       是否选中
     * @param selectedByUser 是否是用户选中的（true: 是）
     */
    public void applyColorFilter(int index, boolean selected, boolean selectedByUser) {
        // Before onViewCreated there is no filter panel, so the call is only logged.
        if (colorFilterController != null) {
            colorFilterController.updateSelectedIndex(index, selected, selectedByUser);
            // Only a selection scrolls the list to that index; deselecting leaves the scroll
            // position unchanged.
            if (selected) {
                colorFilterController.scrollToPosition(index);
            }
        } else {
            Logger.error(TAG, ": mColorFilterViewController null error");
        }
    }

    @Override
    protected void onViewCreated(View contentView) {
        cropMenu = contentView.findViewById(R.id.menu_crop);
        ocrTxtMenu = contentView.findViewById(R.id.menu_ocr_txt);
        watermarkMenu = contentView.findViewById(R.id.menu_add_watermark);
        ocrWordMenu = contentView.findViewById(R.id.menu_ocr_word);
        ocrExcelMenu = contentView.findViewById(R.id.menu_ocr_excel);
        // The Excel OCR entry appears only when LocaleInfo.isInChina(appContext) returns true.
        ocrExcelMenu.setVisibility(LocaleInfo.isInChina(appContext) ? View.VISIBLE : View.GONE);
        eraserMenu = contentView.findViewById(R.id.menu_eraser);
        translationMenu = contentView.findViewById(R.id.menu_translation);
        signMenu = contentView.findViewById(R.id.menu_sign);
        brushMenu = contentView.findViewById(R.id.menu_brush);
        txtAlreadyText = contentView.findViewById(R.id.tv_txt_already);
        wordAlreadyText = contentView.findViewById(R.id.tv_word_already);
        excelAlreadyText = contentView.findViewById(R.id.tv_excel_already);
        ocrTxtMenu.setOnClickListener(this);
        watermarkMenu.setOnClickListener(this);
        ocrWordMenu.setOnClickListener(this);
        ocrExcelMenu.setOnClickListener(this);
        eraserMenu.setOnClickListener(this);
        translationMenu.setOnClickListener(this);
        signMenu.setOnClickListener(this);
        brushMenu.setOnClickListener(this);
        nextButton = contentView.findViewById(R.id.btn_next);
        subMenuContainer = contentView.findViewById(R.id.fl_sub_menu);
        filterSubMenu = contentView.findViewById(R.id.ll_filter_sub_menu);
        markupSubMenu = contentView.findViewById(R.id.ll_markup_submenu);
        recognizeSubMenu = contentView.findViewById(R.id.ll_recognize_submenu);
        // The filter panel counts as current from the start, so the first hide or cross-fade acts
        // on it.
        currentSubMenu = filterSubMenu;
        nextButton.setOnClickListener(this);

        cropMenu.setOnClickListener(this);
        initFilterTabs(contentView);
        initOcrButtons(contentView);
        initEditButtons(contentView);
        // Passes true here, while toggleSubMenu always passes false.
        if (presenter != null) {
            presenter.onSubMenuStateChanged(true);
        }
        defaultSubMenu = filterSubMenu;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_prehandler_bottom;
    }

    public void hideCurrentSubMenu() {
        if (currentSubMenu != null) {
            toggleSubMenu(currentSubMenu, false);
        }
    }

    /**
     * Requires onViewCreated to have run, because colorFilterController is used here without a
     * null check.
     */
    public int getColorFilterIndex() {
        return colorFilterController.getSelectedColorId();
    }

    public void setColorFilterItems(List<ColorFilterAdapter.ColorFilterItem> items, int selectedIndex, boolean allowNo) {
        if (colorFilterController != null) {
            colorFilterController.setColorItems(items, selectedIndex, allowNo);
        }
    }

    /**
     * Returns false before the checkbox has been found.
     */
    public boolean isCoverAllChecked() {
        return coverAllCheck != null && coverAllCheck.isChecked();
    }

    /**
     * Shows the panel saved by dismissSubMenu and clears it, so a second call without a new
     * dismiss does nothing.
     */
    public void restoreSubMenu() {
        if (pendingSubMenu != null) {
            toggleSubMenu(pendingSubMenu, true);
            pendingSubMenu = null;
        }

    }

    /**
     * The null checks cover views found in onViewCreated and initOcrButtons; each text view is
     * assumed to be found together with its icon. The VIP state is refreshed afterwards.
     */
    public void updateOcrResultStatus(boolean exportToTxt, boolean exportToExcel, boolean scanTxt, boolean exportToWord, boolean isPdf) {
        if (txtAlreadyIcon != null) {
            txtAlreadyIcon.setVisibility(exportToTxt ? View.VISIBLE : View.GONE);
            txtAlreadyText.setVisibility(exportToTxt ? View.VISIBLE : View.GONE);
        }
        if (excelAlreadyIcon != null) {
            excelAlreadyIcon.setVisibility(exportToExcel ? View.VISIBLE : View.GONE);
            excelAlreadyText.setVisibility(exportToExcel ? View.VISIBLE : View.GONE);
        }
        if (wordAlreadyIcon != null) {
            wordAlreadyIcon.setVisibility(exportToWord ? View.VISIBLE : View.GONE);
            wordAlreadyText.setVisibility(exportToWord ? View.VISIBLE : View.GONE);
        }
        refreshVipState(exportToTxt, exportToExcel, exportToWord);
    }

    private void refreshVipState(final boolean exportToTxt, final boolean exportToExcel, final boolean exportToWord) {
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                boolean isVip = vipInfo.isUserVip();
                // VIP users get all flags false. Non-VIP users, and any failed VIP load, get true
                // for each export not yet done plus true for both sign flags. Example: with only
                // Word exported the flags are (true, true, false, true, true).
                if (isVip) {
                    hideVipBadges(false, false, false, false, false);
                } else {
                    hideVipBadges(!exportToTxt, !exportToExcel, !exportToWord, true, true);
                }
            }

            @Override
            public void onVipLoadFailed() {
                hideVipBadges(!exportToTxt, !exportToExcel, !exportToWord, true, true);
            }
        }).refreshVipSilently();
    }

    public void setCoverAllChecked(boolean checked) {
        if (coverAllCheck != null) {
            coverAllCheck.setChecked(checked);
        }
    }

    /**
     * Saves the last shown panel as pending before hiding, so restoreSubMenu can show it again.
     */
    public void dismissSubMenu() {
        pendingSubMenu = defaultSubMenu;
        hideCurrentSubMenu();
    }

    /**
     * Requires onViewCreated to have run, like getColorFilterIndex.
     */
    public void selectColorFilter(int index, boolean selectedByUser) {
        colorFilterController.selectColor(index, selectedByUser);
    }

    /**
     * vip状态刷新后调用，隐藏菜单上的vip标记
     */
    public void hideVipBadges(boolean showTxtVip, boolean showExcelVip, boolean showWordVip, boolean showSignVip, boolean showSignMagic) {
        // Clears the VIP mark on each of the Excel, Word, sign and eraser menu items that have
        // been found.
        if (ocrExcelMenu != null) {
            ocrExcelMenu.setShowVip(false);
        }
        if (ocrWordMenu != null) {
            ocrWordMenu.setShowVip(false);
        }
        if (signMenu != null) {
            signMenu.setShowVip(false);
        }
        if (eraserMenu != null) {
            eraserMenu.setShowVip(false);
        }
    }

    @Override
    public void onClick(View view) {
        // A click for which ClickUtils.isClickWithin(200) returns true is dropped before dispatch.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.menu_crop) {
            presenter.onCropClick();
        } else if (id == R.id.btn_next) {
            presenter.onNextClick();
        } else if (id == R.id.check_cover_all) {
            presenter.onCoverAllChanged(coverAllCheck.isChecked());
        } else if (id == R.id.layout_ocr || id == R.id.menu_ocr_txt) {
            presenter.onTextOcrClick();
        } else if (id == R.id.layout_excel || id == R.id.menu_ocr_excel) {
            presenter.onExcelOcrClick();
        } else if (id == R.id.layout_word || id == R.id.menu_ocr_word) {
            presenter.onWordClick();
        } else if (id == R.id.ll_translation || id == R.id.menu_translation) {
            presenter.onTranslationClick();
        } else if (id == R.id.id_ll_ocr_edit_brush || id == R.id.menu_brush) {
            presenter.onEditToolClick(0);
        } else if (id == R.id.id_ll_ocr_edit_rubber || id == R.id.menu_eraser) {
            presenter.onEraserClick();
        } else if (id == R.id.id_ll_ocr_watermark || R.id.menu_add_watermark == id) {
            presenter.onEditToolClick(1);
        } else if (id == R.id.id_ll_ocr_edit_sign || R.id.menu_sign == id) {
            presenter.onEditToolClick(2);
        }
    }
}
