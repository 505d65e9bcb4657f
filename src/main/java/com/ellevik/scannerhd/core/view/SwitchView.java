/*
 * Toggle switch drawn entirely on a Canvas as a pill-shaped track with a sliding, stretching knob.
 * onSizeChanged derives all geometry from the view size, and onDraw renders one frame and keeps
 * invalidating while two progress counters fall to 0. Taps and setOpened move an int state among
 * CLOSE, OPENING, CLOSING and OPEN through setState. A tap first enters OPENING or CLOSING, and
 * then the default OnStateChangedListener calls transitionTo to finish in OPEN or CLOSE; a
 * replacement listener or an OnViewClickListener takes over that decision. Only the open flag is
 * kept in saved instance state.
 */
package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ellevik.scannerhd.core.R;

import logging.Logger;

/**
 * 自定义的开关控件。
 */
public class SwitchView extends View {
    private Paint mPaint = new Paint();
    private Path mTrackPath = new Path();
    private Path mKnobPath = new Path();
    private RectF mRect = new RectF();

    private RadialGradient mShadowGradient;

    private float mRectTop, mRectLeft;
    private float mKnobStartX, mKnobMidX, mKnobHalfX, mKnobEndX;
    private float mKnobOffsetY;
    private float mTrackLeft, mTrackTop, mTrackRight, mTrackBottom;
    private float mKnobRadius, mKnobMargin, mKnobDiameter;
    private float mCenterX, mCenterY;
    private float mPressScale;
    private float mTrackWidth, mTrackInnerHeight, mBorderWidth;
    private float mWidthF, mTrackHeight;
    private int mViewHeight, mViewWidth;

    /**
     * Animation counters that onDraw lowers by 0.1 per frame from 1 to 0; mScaleProgress drives
     * the track fill, and mFadeProgress drives the knob slide and stretch.
     */
    private float mScaleProgress;
    private float mFadeProgress;
    /**
     * Factor 2 makes getInterpolation return the input to the fourth power, so 0.5 maps to 0.0625.
     * Because the counters count down, the interpolated value falls quickly at first and settles
     * slowly near 0.
     */
    private AccelerateInterpolator mInterpolator = new AccelerateInterpolator(2.0f);

    /**
     * Holds one of the State constants. computeKnobX keys on mState minus mPreState, so the
     * numeric order CLOSE 1, OPENING 2, CLOSING 3, OPEN 4 matters.
     */
    private int mState = 1;      //当前控件的状态
    private int mPreState = 1;   //上一次控件的状态
    /**
     * Logical on/off value reported by isOpened and saved. setState changes it only on reaching
     * OPEN or CLOSE, so it stays unchanged during OPENING and CLOSING.
     */
    private boolean mOpen = false;
    private boolean mEnabled = true;
    private boolean mOnlyOpen = false;//true,控件仅仅用于打开，不可以关闭
    /**
     * Set by setOpened when isChecked is true. It lets the next tap close a switch that
     * setOnlyOpen would otherwise keep open, and every tap that gets past that check clears it.
     */
    private boolean mChecked = false;

    private int mColorOn = 0xFFC72133;
    private int mColorOff = 0xFFE3E3E3;

    public interface OnStateChangedListener {
        void onOpen(View view);

        void onClose(View view);
    }

    public interface OnViewClickListener {
        void onOpenClick(View view);

        void onCloseClick(View view);
    }

    private OnViewClickListener mViewClickListener;

    /**
     * The default listener completes each tap by moving straight to OPEN or CLOSE. After
     * setOnStateChangedListener replaces it, the switch waits in OPENING or CLOSING until a
     * setOpened call whose value differs from isOpened() reaches setState.
     */
    private OnStateChangedListener onStateChangedListener = new OnStateChangedListener() {
        @Override
        public void onOpen(View view) {
            transitionTo(State.OPEN);
        }

        @Override
        public void onClose(View view) {
            transitionTo(State.CLOSE);
        }
    };


    public SwitchView(Context context) {
        this(context, null);
    }


    /**
     * 按拉伸比例重建滑块的路径
     */
    private void updateKnobPath(float percent) {
        mKnobPath.reset();
        mRect.left = mTrackLeft + mBorderWidth / 2;
        mRect.right = mTrackRight - mBorderWidth / 2;
        mKnobPath.arcTo(mRect, 90, 180);

        // The right half-circle is shifted right by percent of mKnobMargin, so percent 1 stretches
        // the knob by the full margin and 0 leaves a circle. The left and right of the shared
        // mRect are rewritten here, while its top and bottom come from onSizeChanged.
        mRect.left = mTrackLeft + percent * mKnobMargin + mBorderWidth / 2;
        mRect.right = mTrackRight + percent * mKnobMargin - mBorderWidth / 2;

        mKnobPath.arcTo(mRect, 270, 180);
        mKnobPath.close();
    }

    /**
     * 根据前后状态的变化计算滑块的横向偏移
     */
    private float computeKnobX(float value) {
        float xOffset = 0;
        // The difference encodes the direction of the move and whether it started at rest or
        // mid-transition. Value 1 places the knob at the move's start point and 0 at its end.
        // Example: OPENING to OPEN gives 2, so x runs from mKnobMidX to mKnobEndX as the fade
        // falls from 1 to 0.
        switch (mState - mPreState) {
            case -3:
                xOffset = mKnobStartX + value * (mKnobEndX - mKnobStartX);
                break;
            case -2:
                if (mState == State.CLOSE) {
                    xOffset = mKnobStartX + value * (mKnobHalfX - mKnobStartX);
                } else if (mState == State.OPENING) {
                    xOffset = mKnobMidX + value * (mKnobEndX - mKnobMidX);
                }
                break;
            case -1:
                if (mState == State.CLOSING) {
                    xOffset = mKnobHalfX + value * (mKnobEndX - mKnobHalfX);
                } else if (mState == State.CLOSE) {
                    xOffset = mKnobStartX + value * (mKnobMidX - mKnobStartX);
                }
                break;
            case 1:
                if (mState == State.OPENING) {
                    xOffset = mKnobMidX - value * (mKnobMidX - mKnobStartX);
                } else if (mState == State.OPEN) {
                    xOffset = mKnobEndX - value * (mKnobEndX - mKnobHalfX);
                }
                break;
            case 2:
                if (mState == State.OPEN) {
                    xOffset = mKnobEndX - value * (mKnobEndX - mKnobMidX);
                } else if (mState == State.OPEN) {
                    xOffset = mKnobHalfX - value * (mKnobHalfX - mKnobStartX);
                }
                break;
            case 3:
                xOffset = mKnobEndX - value * (mKnobEndX - mKnobStartX);
                break;
            default:
                break;
        }
        // The result is relative to mKnobStartX because onDraw applies it as a canvas translation.
        return xOffset - mKnobStartX;
    }


    public boolean isOpened() {
        return mOpen;
    }

    public void setOpened(boolean opened) {
        if (!mEnabled) {
            return;
        }
        // An only-open switch that is already open ignores this call; the two-argument form can
        // override that.
        if (mOnlyOpen && isOpened()) {
            return;
        }
        // Acts only when the request differs from mOpen, and sets no animation counter, so the
        // knob lands at its end point unless a fade is still running.
        if ((isOpened() && !opened) || (!isOpened() && opened)) {
            setState(opened ? State.OPEN : State.CLOSE);
        }
    }


    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorOn = getResources().getColor(R.color.colorPrimary);
    }

    public void setOpened(boolean opened, boolean isChecked) {
        if (!mEnabled) {
            return;
        }
        if (mOnlyOpen && isOpened() && !isChecked) {
            return;
        }
        mChecked = isChecked;
        if ((isOpened() && !opened) || (!isOpened() && opened)) {
            setState(opened ? State.OPEN : State.CLOSE);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        // The colour reflects where a tap started: CLOSING still shows the on colour, and OPENING
        // the off colour.
        boolean opened = (mState == State.OPEN) || (mState == State.CLOSING);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(opened ? mColorOn : mColorOff);
        if (!mEnabled) {
            mPaint.setColor(opened ? mColorOn : mColorOff);
        }
        canvas.drawPath(mTrackPath, mPaint);

        // Counters drop by 0.1 before drawing, so a value of 1 is first drawn as 0.9 and reaches 0
        // after about ten frames.
        mScaleProgress = mScaleProgress - 0.1f > 0 ? mScaleProgress - 0.1f : 0;
        mFadeProgress = mFadeProgress - 0.1f > 0 ? mFadeProgress - 0.1f : 0;

        float scaleProgress = mInterpolator.getInterpolation(mScaleProgress);
        float fadeProgress = mInterpolator.getInterpolation(mFadeProgress);
        // The inner white pill shrinks toward scale 0 as an open switch settles, exposing the on
        // colour. When closed it grows back to mPressScale, leaving a thin off-colour rim, while
        // its pivot slides toward the knob end by factor k.
        float scale = mPressScale * ((opened) ? scaleProgress : 1.0f - scaleProgress);
        float k = (opened) ? 1.0f - scaleProgress : scaleProgress;
        float translateX = (mKnobEndX + mKnobRadius - mCenterX) * k;

        canvas.save();
        canvas.scale(scale, scale, mCenterX + translateX, mCenterY);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mTrackPath, mPaint);
        canvas.restore();

        canvas.save();
        // The shadow is drawn mKnobOffsetY lower than the knob, which is painted after translating
        // back up, so the gradient shows mainly below the white knob.
        canvas.translate(computeKnobX(fadeProgress), mKnobOffsetY);
        float percent = (mState == State.OPENING || mState == State.CLOSING) ? 1 - fadeProgress : fadeProgress;
        updateKnobPath(percent);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF333333);
        mPaint.setShader(mShadowGradient);
        canvas.drawPath(mKnobPath, mPaint);
        mPaint.setShader(null);
        canvas.translate(0, -mKnobOffsetY);
        canvas.scale(0.98f, 0.98f, mKnobDiameter / 2, mKnobDiameter / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mKnobPath, mPaint);


        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth * 0.5f);
        mPaint.setColor(opened ? mColorOn : mColorOff);
        canvas.drawPath(mKnobPath, mPaint);
        canvas.restore();
        mPaint.reset();

        if (mScaleProgress > 0 || mFadeProgress > 0) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 65% of the given width and the height spec is ignored; width 100 gives
        // height 65.
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
        mOpen = savedState.opened;

        // Restoring lands directly in a rest state, so an interrupted animation is not resumed.
        mState = mOpen ? State.OPEN : State.CLOSE;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState state = new SavedState(superState);
        state.opened = mOpen;

        return state;
    }

    static final class SavedState extends BaseSavedState {
        private boolean opened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            opened = in.readInt() != 0;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(opened ? 1 : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Padding is fixed at zero, so the view's own padding does not affect the geometry.
        float paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;

        mWidthF = mViewWidth - paddingRight;
        mRectLeft = paddingLeft;
        mRectTop = paddingTop;
        // Worked example for 100 by 65: track height and knob diameter 59.15, knob radius about
        // 28.10, margin about 5.62, border about 2.96, knob end x 40.85, half x about 35.23 and
        // shadow offset 5.85.
        mTrackHeight = (mViewHeight - paddingBottom) * 0.91f;
        mTrackWidth = mWidthF - mRectLeft;
        mTrackInnerHeight = mTrackHeight - mRectTop;

        mCenterX = (mWidthF + paddingLeft) / 2.0f;
        mCenterY = (mTrackHeight + paddingTop) / 2.0f;

        mKnobOffsetY = mViewHeight - mTrackHeight;

        mTrackLeft = paddingLeft;
        mTrackTop = paddingTop;
        mTrackRight = mTrackHeight - paddingRight;
        mTrackBottom = mTrackHeight - paddingBottom;

        mKnobDiameter = mTrackHeight - paddingTop;
        mKnobRadius = (mTrackHeight - paddingTop) / 2.0f * 0.95f;
        mKnobMargin = mKnobRadius * 0.2f;
        mBorderWidth = ((mTrackHeight - paddingTop) / 2.0f - mKnobRadius) * 2.0f;

        mKnobStartX = paddingLeft;
        mKnobHalfX = mTrackWidth - mKnobDiameter - mKnobMargin;
        mKnobEndX = mTrackWidth - mKnobDiameter;
        mKnobMidX = paddingLeft;

        // The border width works out to 5% of the track height, so the press scale is 0.95.
        mPressScale = 1.0f - mBorderWidth / mTrackInnerHeight;


        // The track is two half-circles of diameter mTrackHeight at the ends, joined by close()
        // into a pill spanning the full width.
        RectF rect = new RectF(mRectLeft, mRectTop, mTrackHeight, mTrackHeight);
        mTrackPath.reset();
        mTrackPath.arcTo(rect, 90, 180);
        rect.left = mWidthF - mTrackHeight;
        rect.right = mWidthF;
        mTrackPath.arcTo(rect, 270, 180);
        mTrackPath.close();

        mRect.left = mTrackLeft;
        mRect.right = mTrackRight;
        mRect.top = mTrackTop + mBorderWidth / 2;
        mRect.bottom = mTrackBottom - mBorderWidth / 2;

        mShadowGradient = new RadialGradient(mKnobDiameter / 2.0f, mKnobDiameter / 2.0f, mKnobDiameter / 2.0f,
                0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    /**
     * 1:关闭；2:向开启过渡；3:向关闭过渡；4:开启
     */
    private static class State {
        public static final int CLOSE = 1;
        public static final int OPEN = 4;
        public static final int OPENING = 2;
        public static final int CLOSING = 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        // Taps are ignored while a transition is pending in OPENING or CLOSING, and also while
        // both counters are above 0.
        if ((mState != State.OPEN) && (mState != State.CLOSE))
            return super.onTouchEvent(event);

        if (mScaleProgress * mFadeProgress != 0) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        // Down is consumed so the view receives the matching up event, where the toggle happens.
        if (action == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            mPreState = mState;

            if (mOnlyOpen && mPreState == State.OPEN && !mChecked) {
                return true;
            }
            mChecked = false;

            // A view-click listener receives the tap instead of any state change, leaving the
            // caller to decide whether to call setOpened.
            if (mPreState == State.CLOSE && mViewClickListener != null) {
                mViewClickListener.onCloseClick(this);
                return true;
            }
            if (mPreState == State.OPEN && mViewClickListener != null) {
                mViewClickListener.onOpenClick(this);
                return true;
            }
            if (mPreState == State.CLOSE) {
                setState(State.OPENING);
            } else if (mPreState == State.OPEN) {
                setState(State.CLOSING);
            }
            // The fade restarts from 1 so the knob animates; transitionTo sets it again along with
            // the scale counter.
            mFadeProgress = 1.0f;
            invalidate();

            if (mEnabled) {
                if (mState == State.OPENING) {
                    onStateChangedListener.onOpen(this);
                } else if (mState == State.CLOSING) {
                    onStateChangedListener.onClose(this);
                }
            } else {
                setState(mPreState);
                Logger.debug("not click enable>warn!");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * This affects setOpened and listener dispatch only. A tap while disabled springs back to the
     * current state.
     */
    public void setEnable(boolean enable) {
        this.mEnabled = enable;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        if (onStateChangedListener == null)
            return;

        this.onStateChangedListener = onStateChangedListener;
    }

    public void setOnlyOpen(boolean onlyOpen) {
        this.mOnlyOpen = onlyOpen;
    }

    public void setViewClickListener(OnViewClickListener listener) {
        if (listener == null) {
            return;
        }
        mViewClickListener = listener;
    }

    private void setState(int state) {
        // mOpen flips only when a rest state is reached, and mPreState always records the state
        // being left.
        if (!mOpen && (state == State.OPEN)) {
            mOpen = true;
        } else if (mOpen && (state == State.CLOSE)) {
            mOpen = false;
        }
        mPreState = mState;
        mState = state;
        invalidate();
    }

    private synchronized void transitionTo(int state) {
        if (state != State.OPEN && state != State.CLOSE) {
            return;
        }
        // The track colour animates only when leaving the opposite rest state or the matching
        // transition state, for example CLOSE or OPENING before OPEN.
        if (state == State.OPEN && (mPreState == State.CLOSE || mPreState == State.OPENING)) {
            mScaleProgress = 1.0f;
        } else if (state == State.CLOSE && (mPreState == State.OPEN || mPreState == State.CLOSING)) {
            mScaleProgress = 1.0f;
        }
        mFadeProgress = 1.0f;
        setState(state);
    }
}
