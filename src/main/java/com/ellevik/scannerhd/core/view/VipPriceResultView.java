/*
 * Price display that inflates a two-text layout into itself, showing a result price and an
 * original price drawn with a strike-through. Both texts come from the priceResult and originPrice
 * XML attributes at construction and can be replaced later through the two setters.
 */
package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ellevik.scannerhd.core.R;

/**
 * 显示vip价格结果及划线原价的view
 */
public class VipPriceResultView extends LinearLayout {
    private TextView resultText;
    private TextView originPriceText;

    public VipPriceResultView(Context context) {
        super(context);
        initViews(null);
    }

    public VipPriceResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public VipPriceResultView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);

    }

    public void initViews(AttributeSet attrs) {
        String price = "";
        String originPrice = "";
        // Without attributes both texts stay empty; an attribute missing from XML gives a null
        // string, which the TextView shows as empty.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VipPriceResultView);
            price = a.getString(R.styleable.VipPriceResultView_priceResult);
            originPrice = a.getString(R.styleable.VipPriceResultView_originPrice);
            a.recycle();
        }

        // Inflating with this as root attaches the layout to this view, so each call of initViews
        // adds another copy; the constructors call it once.
        View view = (LayoutInflater.from(getContext())).inflate(R.layout.layout_vip_price_result, this);
        resultText = (TextView) view.findViewById(R.id.tv_result);
        resultText.setText(price);

        originPriceText = (TextView) view.findViewById(R.id.tv_origin_price);
        originPriceText.setText(originPrice);
        // The strike-through is OR'ed into the existing paint flags, keeping the others.
        originPriceText.setPaintFlags(originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setOriginPrice(String originPrice) {
        if (originPriceText != null) {
            originPriceText.setText(originPrice);
        }
    }

    public void setResultPrice(String resultPrice) {
        resultText.setText(resultPrice);
    }
}
