/*
 * Builds a three-tab selector for OCR output types, with a highlight background that slides under
 * the chosen tab. A click notifies the listener and then animates slideBg to the tab. The selected
 * index changes at once, but the current tab and its icon switch only when the animation ends.
 * setCurrentSelectedIndex jumps without animation, and onLayout re-places the highlight under
 * currentTabView on each layout pass; these fields are the state shared by the click path, the
 * animation end callback and layout.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;

import logging.Logger;

public class CommOcrPageTab extends FrameLayout implements View.OnClickListener {

    private static final String TAG = CommOcrPageTab.class.getSimpleName();
    private View tabRoot;
    private View txtTab;
    private View txtIcon;
    private View wordTab;
    private View wordIcon;
    private View excelTab;
    private View excelIcon;
    private View slideBg;
    private OcrTabListener listener;
    /**
     * These are the index values passed to setCurrentSelectedIndex and returned by
     * getCurrentSelectedOcrPos.
     */
    public static final int OCR_TAB_TXT = 0;
    public static final int OCR_TAB_WORD = 1;
    public static final int OCR_TAB_EXCEL = 2;
    private ObjectAnimator slideAnimator;

    /**
     * The tab the highlight currently rests under, and the icon shown inside it. Each tab's icon
     * is visible only while that tab is current.
     */
    private View currentTabView;
    private View currentContentView;
    private int currentSelectedIndex;
    private int previousIndex;


    public CommOcrPageTab(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with attachToRoot false and added by hand at the end, so all
        // lookups go through tabRoot.
        tabRoot = LayoutInflater.from(getContext()).inflate(R.layout.common_ocr_page_tab,
                CommOcrPageTab.this, false);
        slideBg = tabRoot.findViewById(R.id.slide_bg);
        txtTab = tabRoot.findViewById(R.id.ll_txt);
        txtIcon = tabRoot.findViewById(R.id.iv_txt);
        wordTab = tabRoot.findViewById(R.id.ll_word);
        wordIcon = tabRoot.findViewById(R.id.iv_word);
        excelTab = tabRoot.findViewById(R.id.ll_excel);
        excelIcon = tabRoot.findViewById(R.id.iv_excel);
        txtTab.setOnClickListener(this);
        wordTab.setOnClickListener(this);
        excelTab.setOnClickListener(this);
        // The text tab starts as current, matching the default index 0.
        currentTabView = txtTab;
        currentContentView = txtIcon;
        addView(tabRoot);
    }

    private void slideTo(View v, int idx, View contentV) {
        // Clicking the current tab does nothing here, although onClick has already notified the
        // listener.
        if (v == currentTabView) {
            return;
        }
        previousIndex = currentSelectedIndex;
        currentSelectedIndex = idx;
        // The highlight's X is offset by twice the root's start padding. With 8 px of padding, a
        // tab at x = 100 puts the highlight at 116.
        float firstChildMarginStart = tabRoot.getPaddingStart() * 2;
        if (slideAnimator == null) {
            slideAnimator = ObjectAnimator.ofFloat(slideBg, "X",
                    currentTabView.getX() + firstChildMarginStart,
                    v.getX() + firstChildMarginStart);
            slideAnimator.setDuration(200);
        } else {
            // Cancelling a running slide fires the old end listener before it is removed. That
            // makes the earlier target currentTabView, so the new slide starts from that tab's
            // position.
            if (slideAnimator.isStarted() && slideAnimator.isRunning()) {
                slideAnimator.cancel();
            }
            slideAnimator.setFloatValues(currentTabView.getX() + firstChildMarginStart,
                    v.getX() + firstChildMarginStart);
            // Old listeners are dropped so that only this slide's end callback swaps the visible
            // icon.
            slideAnimator.removeAllListeners();
        }
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentContentView.setVisibility(GONE);
                currentTabView = v;
                contentV.setVisibility(VISIBLE);
                currentContentView = contentV;
            }
        });
        slideAnimator.start();
    }

    public CommOcrPageTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommOcrPageTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public int getCurrentSelectedOcrPos() {
        return currentSelectedIndex;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        int id = v.getId();
        // Listener callbacks fire before the slide starts, on every accepted click, even for the
        // tab that is already selected.
        if (id == R.id.ll_txt) {
            if (listener != null) {
                listener.onTxtTabSelected();
            }
            slideTo(txtTab, OCR_TAB_TXT, txtIcon);
        } else if (id == R.id.ll_word) {
            if (listener != null) {
                listener.onWordTabSelected();
            }
            slideTo(wordTab, OCR_TAB_WORD, wordIcon);
        } else if (id == R.id.ll_excel) {
            if (listener != null) {
                listener.onExcelTabSelected();
            }
            slideTo(excelTab, OCR_TAB_EXCEL, excelIcon);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses the same offset as slideTo, so the highlight rests where a slide would have ended.
        float uiMarginStart = tabRoot.getPaddingStart() * 2;
        float targetTabStartX = currentTabView.getX() + uiMarginStart;
        Logger.debug(TAG, " post slide x: " + targetTabStartX);
        slideBg.setX(targetTabStartX);
    }

    public void setCurrentSelectedIndex(int currentSelectedIndex) {
        // The index is stored even when it matches none of the constants. In that case the
        // previous tab and icon stay current, and that icon is shown again.
        this.previousIndex = this.currentSelectedIndex;
        this.currentSelectedIndex = currentSelectedIndex;

        if (currentContentView != null) {
            currentContentView.setVisibility(GONE);
        }
        switch (currentSelectedIndex) {
            case OCR_TAB_EXCEL:
                currentContentView = excelIcon;
                currentTabView = excelTab;
                break;
            case OCR_TAB_WORD:
                currentContentView = wordIcon;
                currentTabView = wordTab;
                break;
            case OCR_TAB_TXT:
                currentContentView = txtIcon;
                currentTabView = txtTab;
                break;
            default:
                break;
        }
        invalidate();
        post(CommOcrPageTab::doNothing);
        currentContentView.setVisibility(VISIBLE);
    }

    private static void doNothing() {
        // nothing.
    }

    public void setListener(OcrTabListener listener) {
        this.listener = listener;
    }

    public interface OcrTabListener {
        void onWordTabSelected();

        void onTxtTabSelected();

        void onExcelTabSelected();
    }
}
