/*
 * Overlay that shows one line of auto-capture guidance text from view_auto_capture_tip. It becomes
 * visible when a tip is set and disappears through hide or when tips are turned off.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

public class AutoCaptureTipView extends RelativeLayout {
    private Context context;
    private TextView tipText;
    /**
     * Volatile so a change made by setIsShowTip on one thread is seen by setTip on another; while
     * false, setTip does nothing.
     */
    private volatile boolean showTip = true;

    public AutoCaptureTipView(Context context) {
        this(context, null);
    }

    public AutoCaptureTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCaptureTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_auto_capture_tip, this, true);
        tipText = (TextView) rootView.findViewById(R.id.tv_content);
    }

    public void setTip(String text) {
        if (!showTip) {
            return;
        }
        // setText and setVisibility touch the view, so callers still need the UI thread even
        // though the flag is volatile.
        tipText.setText(text);
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setIsShowTip(boolean showTip) {
        this.showTip = showTip;
        // Turning tips off hides the view at once; turning them back on shows nothing until the
        // next setTip.
        if (!this.showTip) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

}
