package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带清除按钮的输入框：右侧图标（布局中的 drawableEnd）在有内容时显示，点击清空内容
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {

    public interface OnTextEmptyListener {
        void onTextEmptyChanged(View view, boolean empty);
    }

    private Drawable clearDrawable;
    private OnTextEmptyListener textEmptyListener;
    private boolean empty = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getCompoundDrawablesRelative()[2];
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setTextEmptyListener(OnTextEmptyListener listener) {
        this.textEmptyListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = clearDrawable != null && !TextUtils.isEmpty(getText());
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable shown = getCompoundDrawablesRelative()[2];
        if (shown != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - shown.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
        boolean nowEmpty = s.length() == 0;
        if (nowEmpty != empty) {
            empty = nowEmpty;
            if (textEmptyListener != null) {
                textEmptyListener.onTextEmptyChanged(this, nowEmpty);
            }
        }
    }
}
