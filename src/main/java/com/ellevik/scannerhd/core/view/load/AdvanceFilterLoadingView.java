/*
 * Overlay that inflates a loading layout filling itself, plays an animated WebP and shows an
 * optional prompt. showLoading() makes both this view and the inner root visible,
 * setVisibility(GONE) hides both, and isLoading() reads only the inner root. The close icon hides
 * the overlay and then runs the callback set by setOnCancel.
 */
package com.ellevik.scannerhd.core.view.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;

import app.file.ImageLoader;

/**
 * Loading overlay with an animated image, a prompt and a close button.
 */

public class AdvanceFilterLoadingView extends FrameLayout {

    private View rootView;

    private View closeView;

    private TextView tvPrompt;

    private ImageView ivAnim;

    private View rlLoadingBg;

    /**
     * When false, both touch listeners return true and consume touches, so they never reach views
     * beneath; when true, touches pass through.
     */
    private boolean isShowBg = false;

    private Runnable cancelRunnable = null;

    public AdvanceFilterLoadingView(Context context) {
        super(context);
        initView();
    }

    public AdvanceFilterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdvanceFilterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the XML root's layout params are dropped; the addView call
        // below supplies match-parent params instead.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_de_moire_loading, null);
        rlLoadingBg = rootView.findViewById(R.id.rl_loading_bg);
        rlLoadingBg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isShowBg;
            }
        });
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isShowBg;
            }
        });
        closeView = rootView.findViewById(R.id.iv_close);
        tvPrompt = rootView.findViewById(R.id.tv_prompt);
        ivAnim = rootView.findViewById(R.id.iv_anim);

        ImageLoader.loadWebpWithFrameFix(getContext(), ivAnim, R.mipmap.advance_filter_loading, true);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvanceFilterLoadingView.this.setVisibility(GONE);
                if (cancelRunnable != null) {
                    cancelRunnable.run();
                }
            }
        });
    }

    public void setOnCancel(Runnable cancel) {
        cancelRunnable = cancel;
    }

    public void setPrompt(String prompt) {
        tvPrompt.setText(prompt);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding this view also hides rootView, so isLoading() turns false. Making it visible
        // again does not restore rootView, which is why showLoading() sets rootView explicitly.
        if (visibility == GONE) {
            rootView.setVisibility(GONE);
        }
    }

    public boolean isLoading() {
        return rootView != null && rootView.getVisibility() == VISIBLE;
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLoading(String prompt, boolean isShowBg) {
        setVisibility(VISIBLE);
        this.isShowBg = isShowBg;
        // An empty or null prompt hides the text view instead of showing an empty line.
        if (!TextUtils.isEmpty(prompt)) {
            tvPrompt.setVisibility(VISIBLE);
            tvPrompt.setText(prompt);
        } else {
            tvPrompt.setVisibility(GONE);
        }
        rootView.setVisibility(VISIBLE);
    }
}
