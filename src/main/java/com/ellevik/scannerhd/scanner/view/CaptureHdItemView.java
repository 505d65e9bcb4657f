/*
 * Shows one selectable quality option: a description, a value text and an optional VIP icon
 * inflated from a layout, plus an integer type the caller reads back. XML attributes are read
 * before inflation, so the inflated views can be filled straight away. After that, each setter
 * updates the field and its view together. Selection is shown by switching both texts between
 * white and a dimmer white and adding or removing a rounded background.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import androidx.core.content.res.ResourcesCompat;

public class CaptureHdItemView extends FrameLayout {

    private TextView descView;
    private TextView definitionView;
    private View contentRoot;
    private ImageView vipIcon;

    /**
     * These stay null and false when the view is built without attributes.
     */
    private String desc = null;
    private String definition = null;
    private boolean showVip = false;
    /**
     * Set to -1 when the XML omits hdType, but stays 0 when the view is built from code without
     * attributes, because readAttributes then returns early.
     */
    private int hdType;

    public CaptureHdItemView(Context context) {
        super(context);
        initView(null);
    }


    /**
     * Attaches the inflated layout to this view, so the ids are looked up among this view's own
     * children.
     */
    private void initView(AttributeSet attrs) {
        readAttributes(attrs);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_capture_hd_item, this, true);


        descView = view.findViewById(R.id.tv_definition_des);
        definitionView = view.findViewById(R.id.tv_definition);
        vipIcon = view.findViewById(R.id.iv_vip);
        contentRoot = view.findViewById(R.id.content_root);

        this.descView.setText(desc);
        this.definitionView.setText(definition);
        this.vipIcon.setVisibility(showVip ? VISIBLE : GONE);
    }


    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CaptureHdItemView);
        desc = typedArray.getString(R.styleable.CaptureHdItemView_desc);
        definition = typedArray.getString(R.styleable.CaptureHdItemView_value);
        showVip = typedArray.getBoolean(R.styleable.CaptureHdItemView_showVip, false);
        hdType = typedArray.getInteger(R.styleable.CaptureHdItemView_hdType, -1);
        typedArray.recycle();
    }

    public boolean isShowVip() {
        return showVip;
    }

    public CaptureHdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CaptureHdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public int getHdType() {
        return hdType;
    }

    public void setDefinition(String definition) {
        this.definition =definition;
        definitionView.setText(definition);
    }



    public void setHdType(int hdType) {
        this.hdType = hdType;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected draws both texts white over the rounded background; unselected dims them and
        // clears the background.
        descView.setTextColor(getContext().getResources().getColor(selected ? R.color.white : R.color.white_50));
        definitionView.setTextColor(getContext().getResources().getColor(selected ? R.color.white : R.color.white_50));
        contentRoot.setBackground(selected ? ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.white_15_corner_8, null) : null);
    }

    public void setVipShow(boolean showVip) {
        this.showVip = showVip;
        this.vipIcon.setVisibility(showVip ? VISIBLE : GONE);
    }
}
