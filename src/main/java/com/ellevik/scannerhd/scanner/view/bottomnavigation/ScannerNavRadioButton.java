/*
 * Acts as a radio button built from a LinearLayout: an icon view, a label and a badge inflated
 * from a layout, with the state held in `checked`. The parent view serves as the group. Checking
 * one instance unchecks every sibling ScannerNavRadioButton with a different id. A click on an
 * unchecked button first calls OnReselectListener.onSelected and then setChecked(true). setChecked
 * notifies the change listener on an unchecked-to-checked transition, and calls onReselected when
 * checking a button that is already checked. applyChecked does the same unchecking and restyling
 * with no callbacks. Attributes must be read before initView, which builds the views from them.
 */
package com.ellevik.scannerhd.scanner.view.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

/**
 * 底部导航按钮
 */
public class ScannerNavRadioButton extends LinearLayout {
    private boolean checked = false;
    private Drawable icon = null;
    private String text = "";
    /**
     * If the attributes are missing, the colors fall back to red for normal and blue for checked;
     * the one-argument constructor leaves both at 0.
     */
    private int checkedTextColor;
    private int normalTextColor;
    /**
     * Holds whole pixels from getDimensionPixelSize and is applied in px units, so 0 is used when
     * the attribute is absent.
     */
    private float textSize;
    private TextView iconView = null;
    /**
     * Set through setOnReselectInterface. The click handler calls it without a check, so it must
     * be set before the first click.
     */
    private OnReselectListener reselectListener;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private TextView titleView = null;
    private TextView badgeView = null;

    private void readAttributes(AttributeSet attributeSet) {
        // The TypedArray must be recycled once every value has been read, as the last step below
        // does.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ScannerNavRadioButton);
        icon = typedArray.getDrawable(R.styleable.ScannerNavRadioButton_drawable);
        text = typedArray.getString(R.styleable.ScannerNavRadioButton_text);
        normalTextColor = typedArray.getColor(R.styleable.ScannerNavRadioButton_textColorNormal, Color.RED);
        checkedTextColor = typedArray.getColor(R.styleable.ScannerNavRadioButton_textColorChecked, Color.BLUE);
        textSize = typedArray.getDimensionPixelSize(R.styleable.ScannerNavRadioButton_textSize, 0);
        Log.d("ScannerNavRadioButton", "mtextSize: " + textSize);
        typedArray.recycle();
    }

    /**
     * When built with the one-argument constructor, readAttributes never runs, so the icon is
     * hidden, the label is empty and the text size is 0.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        View view = inflate(context, R.layout.scanner_nav_radio_button, this);
        iconView = (TextView) view.findViewById(R.id.scanner_nav_radio_button_image);
        // With no icon the view is GONE, so the label alone takes the centered column.
        if (icon == null) { iconView.setVisibility(View.GONE); }
        else { iconView.setVisibility(View.VISIBLE); iconView.setBackground(icon); }
        titleView = (TextView) view.findViewById(R.id.scanner_nav_radio_button_text);
        titleView.setText(text);
        titleView.setTextColor(normalTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        badgeView = (TextView) view.findViewById(R.id.tv_badge);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelected fires before setChecked, so the selection callback comes ahead of the
                // change notification. Clicking a button that is already checked skips it, and
                // setChecked(true) then reports a reselect.
                if (!isChecked()) { reselectListener.onSelected(getId()); }
                setChecked(true);
            }
        });
    }

    /**
     * Copies checked into the icon view's selected state and picks the matching label color;
     * nothing else changes.
     */
    private void refreshStyle() {
        Logger.debug("ScannerNavRadioButton", "switchDrawableAndTextColor.checked:"+checked+" :drawable:"+icon);
        iconView.setSelected(checked);
        titleView.setTextColor(checked? checkedTextColor: normalTextColor);
    }

    /**
     * Siblings are cleared through setChecked(false), which fires no callback because both
     * notifications need check to be true. This button then changes silently. The view must be
     * attached to a ViewGroup parent when check is true.
     */
    public void applyChecked(boolean check) {
        Logger.debug("ScannerNavRadioButton", "id: " + getId() + " checked:" + checked + " change to :" + check);
        if (check) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                // The id test skips this button, and the instanceof test skips other children,
                // such as the capture image.
                if (child.getId() != getId() && child instanceof ScannerNavRadioButton) { ((ScannerNavRadioButton)child).setChecked(false); }
            }
        }
        checked = check; refreshStyle();
    }

    public boolean isChecked() {
        return this.checked;
    }
    public ScannerNavRadioButton(Context context) {
        super(context); initView(context);
    }
    public ScannerNavRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet); readAttributes(attributeSet); initView(context);
    }
    public ScannerNavRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr); readAttributes(attributeSet); initView(context);
    }

    /**
     * <p>Sets whether this button displays its badge dot or not.</p>.
     *
     * @param shouldShow true if the badge dot should be displayed.
     */
    public void setBadgeShow(boolean shouldShow) { badgeView.setVisibility(shouldShow? VISIBLE: GONE); }

    /**
     * <p>Changes the checked state; checking this button unchecks its sibling buttons,
     * checking it again while already checked notifies the reselect listener.</p>.
     *
     * @param check true to check this button.
     */
    public void setChecked(boolean check) {
        // Trace: unchecked with check=true clears siblings, sets the flag, notifies and restyles.
        // Checked with check=true clears siblings and calls onReselected. check=false clears the
        // flag and restyles with no callback.
        Logger.debug("ScannerNavRadioButton", "id: " + getId() + " checked:" + checked + " change to :" + check);
        if (check) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                if (child.getId() != getId() && child instanceof ScannerNavRadioButton) { ((ScannerNavRadioButton)child).setChecked(false); }
            }
        }
        // This is true unless the button is already checked and check is true; that case falls
        // through to the reselect path.
        if (!checked || !check) {
            checked = check;
            // The group argument is null because no RadioGroup is involved.
            if (checked && checkedChangeListener != null) { checkedChangeListener.onCheckedChanged(null, getId()); }
            refreshStyle();
            return;
        }
        // Reached only when check is true and the button was already checked.
        if (isChecked() && reselectListener != null) { reselectListener.onReselected(getId()); }
    }

    /**
     * <p>Sets the resource identifier for the drawable to use as icon.</p>.
     *
     * @param resourceId Resource identifier for the drawable to use as icon.
     */
    public void setDrawableTop(int resourceId) {
        // Resolves the drawable with no theme. Visibility stays as initView left it, so a button
        // created without an icon keeps its icon view hidden.
        icon = ResourcesCompat.getDrawable(getResources(), resourceId, null);
        iconView.setBackground(icon);
    }

    /**
     * Register a callback to be invoked when the checked state of this button changes.
     *
     * @param onCheckedChangeListener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) { this.checkedChangeListener = onCheckedChangeListener; }

    public void setOnReselectInterface(OnReselectListener reselectListener) { this.reselectListener = reselectListener; }

    /**
     * <p>Sets the label text from a string resource.</p>.
     *
     * @param resId the new text for this view.
     */
    public void setTextString(int resId) {
        // Resolved through the view's resources, so the label follows the current configuration
        // each time this is called.
        text = getResources().getString(resId);
        titleView.setText(text);
    }

    public interface OnReselectListener {
        void onReselected(int id);
        void onSelected(int id);
    }
}
