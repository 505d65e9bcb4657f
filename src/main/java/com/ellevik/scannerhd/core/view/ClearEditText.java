package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Text field that tells a listener, on every change, whether its text is now empty.
 */
public class ClearEditText extends EditText implements TextWatcher {

    public interface OnTextEmptyListener {
        void onTextEmptyChanged(View view, boolean empty);
    }

    private OnTextEmptyListener textEmptyListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setTextEmptyListener(OnTextEmptyListener listener) {
        this.textEmptyListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textEmptyListener != null) {
            textEmptyListener.onTextEmptyChanged(this, s.length() == 0);
        }
    }
}
