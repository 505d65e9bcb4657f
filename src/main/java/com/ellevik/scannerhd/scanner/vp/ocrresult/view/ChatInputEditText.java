/*
 * EditText with emoji support that shows a clear icon at its right edge while it has focus and
 * holds text; tapping that icon empties the field. The icon comes from the right compound drawable
 * at construction, or from a default resource. It is shown or hidden by swapping only the right
 * drawable slot. An input filter is put first in the filter chain, and it returns its input
 * unchanged.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * 自定义EditText<br/>
 * 右侧为清空图标，获得焦点时显示
 */
public class ChatInputEditText extends EmojiconEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept while hidden, because hiding only empties the right slot; it becomes null only after
     * setRightDrawableVisible.
     */
    private Drawable clearIcon;
    /**
     * Read only by AtMentionFilter.
     */
    private boolean watchDelete = false;

    public ChatInputEditText(Context context) {
        // Passes defStyle 0, whereas the two-argument form passes editTextStyle.
        this(context, null, 0);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }


    private void initClearIcon() {
        // 获取EditText的右侧Drawable
        clearIcon = getCompoundDrawables()[2];
        // 如果右侧没有Drawable，则使用默认的清空图标
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.icon_clear_edittext_close);
        }
        // Bounds are required because setCompoundDrawables draws with the drawable's current
        // bounds, unlike the WithIntrinsicBounds variant.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The icon starts hidden, and focus or text changes show it later.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        installFilter(this);
    }

    /**
     * Returns true when the text is empty, which is when the icon gets hidden.
     */
    private boolean updateClearIcon(String txt) {
        // 当输入框里面有内容时，显示清空图标
        boolean show = txt.length() > 0;
        setClearIconVisible(show);
        return !show;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Overrides TextView's own text-change hook, so it runs on every change; only a focused
        // field updates the icon, and onFocusChange covers focus moves.
        super.onTextChanged(s, start, before, count);
        if (hasFocus()) {
            updateClearIcon(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击右侧清空图标时清空文本
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is a horizontal strip just inside the right padding, e.g. width
                // 600, padding 20 and icon 48 give 532 < x < 580; the y position is not checked.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing goes through onTextChanged, which hides the icon when the field is
                    // focused.
                    this.setText("");
                }
            }
        }
        // The event always reaches EditText, so cursor and focus handling still run.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 获得焦点
        boolean show = hasFocus && (getText().length() > 0);
        setClearIconVisible(show);
    }

    /**
     * 设置清空图标是否显示
     */
    public void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are read back and kept.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * Drops the clear icon; the argument is not used.
     */
    public void setRightDrawableVisible(boolean isVisible) {
        // Once clearIcon is null, setClearIconVisible(true) also leaves the right slot empty.
        clearIcon = null;
        setClearIconVisible(false);
    }

    public interface TextChangeListener {
    }

    public void setTextChangedListener(TextChangeListener listener) {
    }

    /**
     * Covers ASCII only, so letters such as 'é' and non-Latin digits return false.
     */
    public static boolean isAsciiAlphanumeric(char c) {
        return (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9');
    }

    public void setIfWatchAtDelete(boolean watchAtDelete) {
        watchDelete = watchAtDelete;
    }

    public void installFilter(TextView et) {
        if (et == null) {
            return;
        }
        // The new array is one slot longer than the existing filters, e.g. two existing filters
        // give three slots with AtMentionFilter at index 0 so it runs first, and the rest keep
        // their order.
        InputFilter[] filters = new InputFilter[et.getFilters() != null ? et.getFilters().length + 1 : 1];
        filters[0] = new AtMentionFilter();
        if (et.getFilters() != null)
            for (int i = 0; i < et.getFilters().length; i++) {
                filters[i + 1] = et.getFilters()[i];
            }
        et.setFilters(filters);
    }

    class AtMentionFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // When watchDelete is off, input passes straight through; when it is on, each branch
            // still returns source, so nothing is altered or rejected.
            if (watchDelete) {
                if (start == 0 && end == 1 && source.toString().equals("@")) {
                    if (dest != null && dest.length() > 0) {
                        char cAt = dest.charAt(dest.length() - 1);
                        isAsciiAlphanumeric(cAt);
                    }
                } else if (dend - dstart != 1
                        || dest.toString().charAt(dstart) != ' ') {
                    return source;
                }
            }
            return source;
        }
    }
}
