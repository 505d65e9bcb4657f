/*
 * Full-screen loading overlay for the wipe-writing step, playing its own animation. Each
 * constructor calls initView, which builds the view tree, blocks or passes touches, and hooks up
 * the close button. show() sets the prompt and the touch mode. setVisibility(GONE) hides both this
 * frame and the inner root. Pressing close hides the overlay, then runs the callback from
 * setOnCancel.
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

public class WipeWritingLoadingView extends FrameLayout {
    private View rootView;
    private View backgroundView;
    private ImageView animView;
    private TextView promptView;
    private View closeButton;
    /**
     * The touch listeners read this field when each event arrives, not when they are registered.
     */
    private boolean touchPassThrough = false;
    private Runnable cancelCallback = null;

    public WipeWritingLoadingView(Context context) {
        super(context);
        initView();
    }

    public WipeWritingLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WipeWritingLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating without a parent drops the XML root's layout params, so addView below sets
        // MATCH_PARENT on both axes.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_de_moire_loading, null);
        backgroundView = rootView.findViewById(R.id.rl_loading_bg);
        // Touches are consumed unless pass-through is enabled
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !touchPassThrough;
            }
        });
        // True consumes the touch and keeps it from views under the overlay; false leaves it for
        // them.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !touchPassThrough;
            }
        });
        closeButton = rootView.findViewById(R.id.iv_close);
        promptView = rootView.findViewById(R.id.tv_prompt);
        animView = rootView.findViewById(R.id.iv_anim);

        ImageLoader.loadWebpWithFrameFix(getContext(), animView, R.mipmap.wipe_writing_anim, false);

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the callback runs, so isShowing() is already false inside
                // cancelCallback.
                setVisibility(GONE);
                if (cancelCallback != null) {
                    cancelCallback.run();
                }
            }
        });
    }

    public boolean isShowing() {
        // Based on the inner root, so it stays false after GONE until show() makes the root
        // VISIBLE again.
        return rootView != null && rootView.getVisibility() == VISIBLE;
    }

    public void show(String prompt, boolean touchPassThrough) {
        setVisibility(VISIBLE);

        this.touchPassThrough = touchPassThrough;

        // Empty covers both null and "", and in either case the prompt line is hidden.
        if (!TextUtils.isEmpty(prompt)) {
            promptView.setVisibility(VISIBLE);
            promptView.setText(prompt);
        } else {
            promptView.setVisibility(GONE);
        }

        rootView.setVisibility(VISIBLE);
    }

    public void setOnCancel(Runnable callback) {
        this.cancelCallback = callback;
    }

    public void setPrompt(String prompt) {
        // Sets text only; if the prompt line was hidden by an empty show() call it stays hidden.
        promptView.setText(prompt);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner root follows only GONE; VISIBLE or INVISIBLE on this frame leave it as it was.
        if (visibility == GONE) {
            rootView.setVisibility(GONE);
        }
    }

}
