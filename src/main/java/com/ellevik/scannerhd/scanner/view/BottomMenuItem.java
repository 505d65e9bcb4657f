/*
 * Custom FrameLayout that shows a menu icon, a label and an optional VIP badge, reading its look
 * from BottomMenuItem XML attributes once in initAttributes. Every constructor ends in
 * initAttributes, which inflates the layout into this view, sizes the icon and text, and installs
 * a click listener that toggles the selected state. setSelected stores the flag and calls
 * updateState, which swaps the icon drawable and the label colour between the normal and selected
 * values.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.file.ClickUtils;

import com.ellevik.scannerhd.scanner.R;

public class BottomMenuItem extends FrameLayout {

    private ImageView iconView;
    private RelativeLayout iconContainer;
    private TextView menuText;
    private ImageView vipView;

    /**
     * Defaults used when no attributes are given; the one-argument constructor replaces the
     * colours from resources and leaves the drawables null.
     */
    private String menuName = "";
    private float menuNameSize = 0;
    private float menuIconWidth = 0;
    private Drawable normalDrawable = null;
    private Drawable selectedDrawable = null;
    private int normalColor = Color.BLACK;
    private int selectedColor = Color.RED;
    /**
     * Always false when initAttributes runs, so the badge starts hidden until setShowVip(true) is
     * called.
     */
    private boolean showVip = false;
    /**
     * Mirrors View's selected state; updateState reads it.
     */
    private boolean selected = false;

    public interface MenuSelectListener {

    }

    public BottomMenuItem(Context context) {
        super(context);
        initAttributes(null);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.BottomMenuItem);
            menuName = typedArray.getString(R.styleable.BottomMenuItem_menuName);
            normalDrawable = typedArray
                .getDrawable(R.styleable.BottomMenuItem_menuDrawableNormal);
            selectedDrawable = typedArray
                .getDrawable(R.styleable.BottomMenuItem_menuDrawableSelected);
            normalColor = typedArray
                .getColor(R.styleable.BottomMenuItem_menuNameColorNormal, Color.BLACK);
            selectedColor = typedArray
                .getColor(R.styleable.BottomMenuItem_menuNameColorSelected, Color.RED);
            // Both dimensions come back in pixels; 0 means the attribute was absent, and the
            // layout's own sizes are kept.
            menuIconWidth = typedArray.getDimension(R.styleable.BottomMenuItem_menuIconWidth, 0);
            menuNameSize = typedArray.getDimension(R.styleable.BottomMenuItem_menuNameSize, 0);
            // Recycled after all reads, as TypedArray requires.
            typedArray.recycle();
        } else {
            normalColor = getContext().getResources().getColor(R.color.black);
            selectedColor = getContext().getResources().getColor(R.color.colorPrimary);
        }

        View view = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_bottom_menu_item, this);
        iconView = view.findViewById(R.id.iv_menu_icon);
        iconContainer = view.findViewById(R.id.rl_img);
        vipView = view.findViewById(R.id.iv_vip);
        vipView.setVisibility(showVip ? VISIBLE : GONE);
        menuText = view.findViewById(R.id.tv_menu_text);
        iconView.setImageDrawable(normalDrawable);
        menuText.setText(menuName);
        // The container is the icon size plus this padding; for example, a 60 px icon with 34 px
        // of padding gives a 94 px square container.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_17_dip);
        if (menuIconWidth != 0) {
            iconView.getLayoutParams().width = (int) menuIconWidth;
            iconView.getLayoutParams().height = (int) menuIconWidth;
            iconContainer.getLayoutParams().width = (int) menuIconWidth + padding;
            iconContainer.getLayoutParams().height = (int) menuIconWidth + padding;
        }
        if (menuNameSize != 0) {
            // Uses the pixel unit because getDimension already converted the value, so it is not
            // scaled a second time.
            menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuNameSize);
        }
        updateState();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when ClickUtils.isClickWithin(300) returns true; otherwise flips
                // this item alone, with no effect on sibling items.
                if (ClickUtils.isClickWithin(300)) {
                    return;
                }
                setSelected(!selected);
            }
        });
    }

    private void updateState() {
        if (selected) {
            iconView.setImageDrawable(selectedDrawable);
            menuText.setTextColor(selectedColor);
        } else {
            iconView.setImageDrawable(normalDrawable);
            menuText.setTextColor(normalColor);
        }
    }

    public BottomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BottomMenuItem(Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public void setOnMenuSelectStatusChangeListener(MenuSelectListener listener) {

    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps View's own selected state, and so any selector drawables, in step
        // with the field.
        super.setSelected(selected);
        this.selected = selected;
        updateState();
    }

    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
        // vipView exists here because every constructor inflates the layout first.
        vipView.setVisibility(showVip ? VISIBLE : GONE);
    }
}
