/*
 * Shows four ScannerNavRadioButton tabs and a capture image, all inflated from one layout, and
 * passes their events to a single NavigationCallback. When a tab goes from unchecked to checked,
 * the change reaches onCheckedChanged, which reports onTabChanged. One shared OnReselectListener
 * reports onTabSelected when the user clicks an unchecked tab, and onTabReselected when a tab that
 * is already checked is checked again. Tapping the capture image reports onCaptureClicked.
 * onSelected and the capture click call the callback directly, so setOnItemSelectedListener must
 * run before the user can touch the bar.
 */
package com.ellevik.scannerhd.scanner.view.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.scanner.R;

/**
 * 底部导航栏
 */
public class BottomNavigationView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {
    private ImageView captureButton;
    private NavigationCallback itemSelectedListener;
    private RadioGroup radioGroup = null;
    private ScannerNavRadioButton.OnReselectListener reselectListener;
    private ScannerNavRadioButton homeButton;
    private ScannerNavRadioButton fileButton;
    private ScannerNavRadioButton toolboxButton;
    private ScannerNavRadioButton settingsButton;

    public BottomNavigationView(Context context) {
        super(context); initView(context);
    }
    public BottomNavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet); initView(context);
    }
    public BottomNavigationView(
            Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr); initView(context);
    }

    /**
     * Only checkedId is used; ScannerNavRadioButton.setChecked passes null as the group, and it
     * calls this only when a tab goes from unchecked to checked.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (this.itemSelectedListener != null) itemSelectedListener.onTabChanged(checkedId);
    }

    /**
     * 初始化view
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search this view's own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.scanner_bottom_navigation, this);
        radioGroup = (RadioGroup) view.findViewById(R.id.bottom_navigation_radio_group);
        // One instance serves all four tabs; the id passed in tells the callback which tab fired.
        reselectListener = new ScannerNavRadioButton.OnReselectListener() {
            @Override
            public void onReselected(int id) {
                if (itemSelectedListener != null) itemSelectedListener.onTabReselected(id);
            }
            @Override
            public void onSelected(int id) {
                itemSelectedListener.onTabSelected(id);
            }
        };
        homeButton = (ScannerNavRadioButton) view.findViewById(R.id.navigation_homepage);
        fileButton = (ScannerNavRadioButton) view.findViewById(R.id.navigation_file);
        captureButton = (ImageView) view.findViewById(R.id.navigate_capture);
        toolboxButton = (ScannerNavRadioButton) view.findViewById(R.id.navigation_toolbox);
        settingsButton = (ScannerNavRadioButton) view.findViewById(R.id.navigation_settings);

        homeButton.setOnReselectInterface(reselectListener);
        fileButton.setOnReselectInterface(reselectListener);
        toolboxButton.setOnReselectInterface(reselectListener);
        settingsButton.setOnReselectInterface(reselectListener);
        homeButton.setOnCheckedChangeListener(this);
        fileButton.setOnCheckedChangeListener(this);
        toolboxButton.setOnCheckedChangeListener(this);
        settingsButton.setOnCheckedChangeListener(this);
        // Must run after toolboxButton is looked up, because it sets that button's label.
        updateToolboxText();
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { itemSelectedListener.onCaptureClicked(); }
        });
    }

    /**
     * Moves the check mark without firing any callback: applyChecked clears sibling tabs and
     * restyles. An id that matches no tab does nothing.
     */
    public void selectItem(int id) {
        if(id == R.id.navigation_homepage){
            homeButton.applyChecked(true);
        } else if (id == R.id.navigation_file){
            fileButton.applyChecked(true);
        } else if (id == R.id.navigation_toolbox){
            toolboxButton.applyChecked(true);
        }else if (id == R.id.navigation_settings) {
            settingsButton.applyChecked(true);
        }
    }

    public void updateToolboxText() {
        toolboxButton.setTextString(R.string.toolbox);
    }

    /**
     * Unlike selectItem, this goes through setChecked, so an unchecked tab reports onTabChanged
     * and an already checked tab reports onTabReselected.
     */
    public void checkItem(int id) {
        if(id == R.id.navigation_homepage){
            homeButton.setChecked(true);
        } else if (id == R.id.navigation_file){
            fileButton.setChecked(true);
        } else if (id == R.id.navigation_toolbox){
            toolboxButton.setChecked(true);
        }else if (id == R.id.navigation_settings) {
            settingsButton.setChecked(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Only the settings tab carries a badge.
     */
    public void setBadgeShow(boolean shouldShow) {
        settingsButton.setBadgeShow(shouldShow);
    }

    public void setOnItemSelectedListener(NavigationCallback tabChangedListener) {
        itemSelectedListener = tabChangedListener;
    }

    public interface NavigationCallback {
        void onCaptureClicked();
        void onTabChanged(int id);
        void onTabReselected(int id);
        void onTabSelected(int id);
    }
}
