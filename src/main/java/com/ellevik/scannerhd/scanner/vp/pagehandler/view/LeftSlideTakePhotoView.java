/*
 * A LinearLayout that inflates layout_left_slide_takephoto into itself and reports taps on its
 * slide_layout to an OnTakePhotoClickListener set by the caller. The one- and two-argument
 * constructors delegate to the three-argument one, which stores the context and inflates, so every
 * instance is built the same way.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.scanner.R;

public class LeftSlideTakePhotoView extends LinearLayout {

    private RelativeLayout slideLayout;

    private Context context;

    private OnTakePhotoClickListener takePhotoListener;


    public LeftSlideTakePhotoView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the returned view this layout itself, so the lookup below finds
        // slide_layout among its new children; the cast throws if that id is not a RelativeLayout.
        View view = inflater.inflate(R.layout.layout_left_slide_takephoto, this, true);
        slideLayout = (RelativeLayout) view.findViewById(R.id.slide_layout);
        slideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set or replaced later is the one
                // called; with none set, the tap is ignored.
                if (null != takePhotoListener) {
                    takePhotoListener.onTakePhotoClick();
                }
            }
        });
    }

    public LeftSlideTakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlideTakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public void setOnTakePhotoClick(OnTakePhotoClickListener listener) {
        this.takePhotoListener = listener;
    }

    public interface OnTakePhotoClickListener {
        void onTakePhotoClick();
    }
}
