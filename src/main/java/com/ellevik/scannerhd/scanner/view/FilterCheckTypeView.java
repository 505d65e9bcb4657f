/*
 * Builds one row of a filter picker, a label plus a check icon inflated from a layout, and turns a
 * click anywhere on the row into a callback. The owner fills the row with setTextView and
 * setIndex, marks it with setFilterCheck and registers a listener, which receives this row, its
 * stored type string and its index, so one listener can serve many rows.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

/**
 * 滤镜类型选择项，点击时回调所选滤镜类型及序号
 */
public class FilterCheckTypeView extends LinearLayout {
    private Context context;

    private TextView filterTypeText;
    private ImageView checkIcon;
    /**
     * Position reported in the callback; stays 0 unless setIndex is called.
     */
    private int index = 0;

    /**
     * Reported to the listener: set by setTextView or setmFilterType, whichever ran last, and null
     * before either runs.
     */
    private String filterType;

    private OnFilterTypeSelectListener listener;

    public interface OnFilterTypeSelectListener {
        void onFilterTypeSelected(FilterCheckTypeView FilterCheckTypeView, String filterType, int index);
    }


    public FilterCheckTypeView(Context context) {
        this(context, null);
    }

    public FilterCheckTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterCheckTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true the returned view is this layout itself, so the lookups search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_type_check, this, true);
        filterTypeText = (TextView) view.findViewById(R.id.tv_filter_type);
        checkIcon = (ImageView) view.findViewById(R.id.iv_filter_check);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before a listener is registered is dropped.
                if (listener != null) {
                    listener.onFilterTypeSelected(FilterCheckTypeView.this, filterType, index);
                }
            }
        });
    }

    public String getmFilterType() {
        return filterType;
    }

    public void setFilterCheck(boolean filterCheck) {
        checkIcon.setVisibility(filterCheck ? VISIBLE : GONE);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The shown label and the reported id are separate values, so the text can differ from what
     * the listener receives.
     */
    public void setTextView(String viewText,String id) {
        filterTypeText.setText(viewText);
        this.filterType = id;
    }
    public void setmFilterType(String mFilterType) {
        this.filterType = mFilterType;
    }

    public void setmOnFilterViewSelectListener(OnFilterTypeSelectListener listener) {
        this.listener = listener;
    }
}
