/*
 * Price row that inflates a name and a price TextView into itself and fills them from the
 * priceName and price XML attributes. It then passes the price TextView to
 * TextPaintUtil.setBoldText; setPrice replaces the price text later.
 */
package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ellevik.scannerhd.core.R;

import app.file.TextPaintUtil;

/**
 * 显示VIP价格名称及价格的控件
 */
public class VipPriceView extends LinearLayout {

    private TextView nameText;
    private TextView priceText;

    public VipPriceView(Context context) {
        super(context);
        initViews(null);
    }

    public VipPriceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public VipPriceView(Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public void initViews(AttributeSet attrs) {
        String name = "";
        String price = "";
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VipPriceView);
            name = a.getString(R.styleable.VipPriceView_priceName);
            price = a.getString(R.styleable.VipPriceView_price);
            a.recycle();
        }

        // Inflating into this attaches the layout, so calling initViews again would add a second
        // copy; each constructor calls it once.
        View view = (LayoutInflater.from(getContext())).inflate(R.layout.layout_vip_price, this);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        // Null or empty attribute values leave the text defined in the inflated layout in place
        // rather than blanking it.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(price);
        }
        TextPaintUtil.setBoldText(priceText);
    }

    public void setPrice(String price) {
        priceText.setText(price);
    }
}
