/*
 * A top-bar toggle made of an icon and a label whose images, colours, texts and background follow
 * two flags, checked and enabled, plus a background switch. The constructor stores the context,
 * reads XML attributes, inflates the layout sized by them, then refreshes. That order matters:
 * inflation needs the sizes and refresh needs the inflated views. Each setter stores its value and
 * reruns the matching update. A click on the inner root reaches the listener with the current
 * checked state, and only while enabled; the button never flips checked itself, so the listener
 * must call setChecked.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

public class CaptureTopBarSwitchButton extends RelativeLayout {

    private View rootView;
    private ImageView iconView;
    private TextView nameView;
    private int normalIconRes;
    private int checkedIconRes;
    private int disableIconRes;
    private int normalBgRes;
    private int checkedBgRes;
    private int normalTextColorRes;
    private int checkedTextColorRes;
    private int disableTextColorRes;
    private int textSize;

    /**
     * Kept apart from View's own enabled state: it only changes the looks and gates the click
     * listener.
     */
    private boolean checked;
    private boolean enabled = true;
    private boolean backgroundEnabled = true;
    private int paddingHorizontal;
    private int paddingVertical;
    private int iconWidth;
    private int iconHeight;
    /**
     * Stored before init runs, because readAttributes and inflateView both read it.
     */
    private Context context;
    private String normalText;
    private String checkedText;

    private SwitchClickListener clickListener;



    /**
     * Passes null attributes, so every attribute takes its default.
     */
    public CaptureTopBarSwitchButton(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        readAttributes(attrs);
        inflateView();
        refresh();
    }

    private void inflateView() {

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_capture_top_bar_switch_button, this, true);


        this.rootView = rootView.findViewById(R.id.root_view);
        // Padding goes on the inner root, which also holds the background and the click listener,
        // so the padded area responds to taps too.
        this.rootView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        iconView = rootView.findViewById(R.id.iv_icon);
        // setIconImageViewSize later casts the icon's params back to this LinearLayout type.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        iconView.setLayoutParams(layoutParams);


        nameView = rootView.findViewById(R.id.tv_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        this.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null && enabled) {
                    clickListener.onSwitchClick(view, checked);
                }
            }
        });
    }

    private void readAttributes(AttributeSet attrs) {
        // Missing attributes fall back to 0 for resource ids and text size, and to dimension
        // resources for padding and icon size; the texts stay null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptureTopBarSwitchButton);
        normalIconRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_left_icon_normal, 0);
        checkedIconRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_left_icon_checked, 0);
        disableIconRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_left_icon_disable, 0);

        normalBgRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_bg_normal, 0);
        checkedBgRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_bg_checked, 0);

        normalTextColorRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_text_color_normal, 0);
        checkedTextColorRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_text_color_checked, 0);
        disableTextColorRes = typedArray.getResourceId(R.styleable.CaptureTopBarSwitchButton_text_color_disable, 0);

        textSize = typedArray.getDimensionPixelSize(R.styleable.CaptureTopBarSwitchButton_text_size, 0);
        paddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.CaptureTopBarSwitchButton_padding_horizontal, getResources().getDimensionPixelSize(R.dimen.dimen_13_dip));
        paddingVertical = typedArray.getDimensionPixelSize(R.styleable.CaptureTopBarSwitchButton_padding_vertical, getResources().getDimensionPixelSize(R.dimen.dimen_15_dip));
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.CaptureTopBarSwitchButton_icon_width, getResources().getDimensionPixelSize(R.dimen.dimen_40_dip));
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.CaptureTopBarSwitchButton_icon_height, getResources().getDimensionPixelSize(R.dimen.dimen_40_dip));
        normalText = typedArray.getString(R.styleable.CaptureTopBarSwitchButton_text_normal);
        checkedText = typedArray.getString(R.styleable.CaptureTopBarSwitchButton_text_checked);

        typedArray.recycle();
    }


    private void updateBackground() {
        if (backgroundEnabled) {
            // The checked background shows only when checked and enabled, so a disabled button
            // looks unchecked; with the background switched off, resource 0 removes it.
            rootView.setBackgroundResource(!checked || !enabled ? normalBgRes : checkedBgRes);
        } else {
            rootView.setBackgroundResource(0);
        }
    }

    private void updateIcon() {
        if (enabled) {
            iconView.setImageResource(checked ? checkedIconRes : normalIconRes);
        } else {
            // With no disabled icon set, the icon last shown stays in place.
            if (disableIconRes > 0) {
                iconView.setImageResource(disableIconRes);
            }
        }
    }

    private void updateText() {
        if (enabled) {
            // An unset text colour resource keeps the current colour, because getColor throws for id 0.
            int textColorRes = checked ? checkedTextColorRes : normalTextColorRes;
            if (textColorRes > 0) {
                nameView.setTextColor(context.getResources().getColor(textColorRes));
            }
        } else {
            if (disableTextColorRes > 0) {
                nameView.setTextColor(context.getResources().getColor(disableTextColorRes));
            }
        }

        // The text follows checked even while disabled, and it is null if the matching attribute
        // was not given.
        nameView.setText(checked? checkedText : normalText);
    }

    private void refresh() {
        updateBackground();
        updateIcon();
        updateText();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setBackgroundEnabled(boolean enabled) {
        this.backgroundEnabled = enabled;
        updateBackground();
    }

    public CaptureTopBarSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CaptureTopBarSwitchButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.context = context;
        init(attrs);
    }



    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        refresh();
    }

    public void setIconImageViewSize(float size) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        // Sets width and height to the same size, truncated to whole pixels.
        layoutParams.width = layoutParams.height = (int) size;
        iconView.setLayoutParams(layoutParams);
    }

    public void setLeftIconCheckedResId(int res) {
        this.checkedIconRes = res;
        updateIcon();
    }

    public void setLeftIconDisableResId(int res) {
        this.disableIconRes = res;
        updateIcon();
    }

    public void setLeftIconNormalResId(int res) {
        this.normalIconRes = res;
        updateIcon();
    }


    public void setSwitchButtonOnClickListener(SwitchClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Despite the parameter name, this takes a colour resource id, because updateText resolves it
     * with getColor.
     */
    public void setTextDisableColor(int color) {
        this.disableTextColorRes = color;
        updateText();
    }

    /**
     * Also a colour resource id, used while the button is enabled and unchecked.
     */
    public void setTextNormalColor(int color) {
        this.normalTextColorRes = color;
        updateText();
    }

    /**
     * Size in pixels, applied to the label only; the textSize field keeps its old value.
     */
    public void setTextSize(float textSize) {
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Receives the inner root view that was clicked and the checked state before any change the
     * listener makes.
     */
    public interface SwitchClickListener {
        void onSwitchClick(View view, boolean checked);
    }
}
