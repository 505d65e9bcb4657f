/*
 * Shows the letters A to Z as a vertical column of square text cells and lets the user pick one by
 * touching or dragging along the column. The layout takes every touch, maps its y position to a
 * cell, highlights that cell and notifies the listener, only when the index changes.
 * setCurrentSelectedIndex and setSelectedLetter move the highlight without notifying; both paths
 * update selectedIndex before updateSelection swaps the backgrounds.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class LangIndicator extends LinearLayout {

    private static final String TAG = "LangIndicator";

    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final int NORMAL = 1;

    private int itemSize;
    private int itemMargin;
    private int theme = NORMAL;
    /**
     * -1 means no letter is highlighted yet.
     */
    private int selectedIndex = -1;

    private OnLetterSelectedListener onLetterSelectedListener;

    private View createLetterView(String letter) {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
        // A bottom margin only; with itemSize it sets the per-letter pitch that onTouchEvent
        // divides by.
        layoutParams.setMargins(0, 0, 0, itemMargin);
        textView.setLayoutParams(layoutParams);
        textView.setText(letter);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(R.dimen.dimen_23_dip));
        return textView;
    }

    private void initView() {
        itemSize = getResources().getDimensionPixelOffset(R.dimen.dimen_31_dip);
        itemMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip);
        setOrientation(LinearLayout.VERTICAL);
        for (String letter : LETTERS) {
            addView(createLetterView(letter));
        }
    }

    private void updateSelection(int oldIndex, int newIndex, boolean fireEvent) {
        // getChildAt gives null for an index outside the 26 cells, and the checks below then clear
        // the old highlight without drawing a new one.
        TextView newView = (TextView) getChildAt(newIndex);
        TextView oldView = null;
        if (oldIndex >= 0) {
            oldView = (TextView) getChildAt(oldIndex);
        }
        if (oldView != null) {
            oldView.setBackground(null);
        }
        if (newView == null) return;
        // theme picks the highlight: white round background for NORMAL, black otherwise.
        if (theme == NORMAL) {
            newView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.white_round_40, null));
        } else {
            newView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_round_40, null));
        }

        if (onLetterSelectedListener != null && fireEvent) {
            onLetterSelectedListener.onLetterSelected(newIndex, LETTERS[newIndex]);
        }
    }


    public LangIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LangIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LangIndicator(Context context) {
        super(context);
        initView();
    }

    public OnLetterSelectedListener getOnLetterSelectedListener() {
        return onLetterSelectedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event here keeps touches away from the letter views, so this layout alone
        // does the hit testing.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int newIndex = selectedIndex;
        if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction()) {
            // With itemSize 31 px and itemMargin 10 px the pitch is 41 px, so y 100 with no top
            // padding gives 2, letter C. The cast truncates toward zero, so a touch less than one
            // pitch above the first cell still gives 0.
            newIndex = (int) ((event.getY() - getPaddingTop()) / (itemSize + itemMargin));
        }
        // UP and CANCEL leave newIndex unchanged, so lifting the finger keeps the selection and
        // fires nothing.
        if (newIndex != selectedIndex && newIndex < LETTERS.length && newIndex >= 0) {
            int oldSelectedIndex = selectedIndex;
            selectedIndex = newIndex;
            Logger.debug(TAG, " on index change: " + selectedIndex);
            updateSelection(oldSelectedIndex, newIndex, true);
        }
        return true;
    }

    /**
     * No range check: an out-of-range index is stored and clears the old highlight without drawing
     * a new one.
     */
    public void setCurrentSelectedIndex(int newIndex) {
        int index = selectedIndex;
        selectedIndex = newIndex;
        updateSelection(index, newIndex, false);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener l) {
        onLetterSelectedListener = l;
    }

    public void setSelectedLetter(String letter) {
        // A letter outside A to Z, including lowercase or null, leaves the selection unchanged.
        int newSelectedIndex = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                newSelectedIndex = i;
            }
        }
        if (newSelectedIndex != -1) {
            setCurrentSelectedIndex(newSelectedIndex);
        }
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(int position, String charactor);
    }
}
