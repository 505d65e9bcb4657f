/*
 * A four-digit PIN keypad that builds its keys from an inflated layout. Digit taps add to a
 * buffer, and the four dots fill to match its length. The delete key is shown only while the
 * buffer is not empty. Back taps and the finished PIN go to one callback, which must be set with
 * setPasswordKeyboardCallback, or those events are dropped. clearPassword resets the buffer and
 * the dots, for example so a new attempt can start.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class PasswordKeyBoardView extends LinearLayout implements View.OnClickListener {

    /**
     * The four dot images, in display order; the list size also caps how many digits can be
     * entered.
     */
    private List<ImageView> dotViews = new ArrayList<>();

    private PasswordKeyboardCallback callback;

    /**
     * Holds the digits typed so far; it is appended and trimmed only in onClick and replaced in
     * clearPassword.
     */
    private StringBuffer password = new StringBuffer();


    public interface PasswordKeyboardCallback {

        void onBack();

        void onPasswordEntered(String password);

    }

    public PasswordKeyBoardView(Context context) {
        this(context, null);
    }

    public PasswordKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private ImageView inputDot1;
    private ImageView inputDot2;
    private ImageView inputDot3;
    private ImageView inputDot4;
    private ImageView key0;
    private ImageView key1;
    private ImageView key2;
    private ImageView key3;
    private ImageView key4;
    private ImageView key5;
    private ImageView key6;
    private ImageView key7;
    private ImageView key8;
    private ImageView key9;
    private TextView backText;
    private TextView deleteText;

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root layout params are not applied; they
        // are set explicitly below before addView.
        View mRootView = inflater.inflate(R.layout.view_pwd_unlock, null);
        inputDot1 = (ImageView) mRootView.findViewById(R.id.iv_pwd_input_dot_1);
        inputDot2 = (ImageView) mRootView.findViewById(R.id.iv_pwd_input_dot_2);
        inputDot3 = (ImageView) mRootView.findViewById(R.id.iv_pwd_input_dot_3);
        inputDot4 = (ImageView) mRootView.findViewById(R.id.iv_pwd_input_dot_4);

        dotViews.add(inputDot1);
        dotViews.add(inputDot2);
        dotViews.add(inputDot3);
        dotViews.add(inputDot4);

        key0 = (ImageView) mRootView.findViewById(R.id.iv_0);
        key1 = (ImageView) mRootView.findViewById(R.id.iv_1);
        key2 = (ImageView) mRootView.findViewById(R.id.iv_2);
        key3 = (ImageView) mRootView.findViewById(R.id.iv_3);
        key4 = (ImageView) mRootView.findViewById(R.id.iv_4);
        key5 = (ImageView) mRootView.findViewById(R.id.iv_5);
        key6 = (ImageView) mRootView.findViewById(R.id.iv_6);
        key7 = (ImageView) mRootView.findViewById(R.id.iv_7);
        key8 = (ImageView) mRootView.findViewById(R.id.iv_8);
        key9 = (ImageView) mRootView.findViewById(R.id.iv_9);

        backText = (TextView) mRootView.findViewById(R.id.tv_back);
        deleteText = (TextView) mRootView.findViewById(R.id.tv_delete);

        // One listener handles all twelve keys; onClick tells them apart by view id.
        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        backText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(params);
        mRootView.setLayoutParams(llParams);
        addView(mRootView);

        // The delete key is hidden from the message queue with a literal 0, so it ends up hidden
        // even if digits were typed before the posted runnable ran.
        post(new Runnable() {
            @Override
            public void run() {
                setDeleteTextViewVisible(0);
            }
        });

    }

    /**
     * Fills the first count dots and resets the rest. For example, count 2 fills dots 1 and 2 and
     * leaves dots 3 and 4 empty. Values above the dot count fill all of them.
     */
    private void refreshDots(int count) {
        for (int i = 0; i < dotViews.size(); i++) {
            int resId = R.drawable.shape_pwd_input_dot_normal;
            if (i < count) {
                resId = R.drawable.shape_pwd_input_dot_filled;
            }

            ImageView imageView = dotViews.get(i);
            imageView.setImageResource(resId);
        }
    }

    public void clearPassword() {

        // Clear
        password = new StringBuffer();


        // Refresh UI
        refreshDots(password.length());
        setDeleteTextViewVisible(password.length());

    }

    private void setDeleteTextViewVisible(int count) {
        deleteText.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_back) {

            if (callback != null) {
                callback.onBack();
            }

        } else if (id == R.id.tv_delete) {

            // Delete on an empty buffer does nothing.
            int length = password.length();

            if (length == 0) {
                return;
            }

            password.deleteCharAt(length - 1);

            refreshDots(password.length());
            setDeleteTextViewVisible(password.length());

        } else {

            // Stays -1 for any id that is not a digit key, so unknown views are ignored.
            int input = -1;

            if (id == R.id.iv_0) {
                input = 0;
            } else if (id == R.id.iv_1) {
                input = 1;
            } else if (id == R.id.iv_2) {
                input = 2;
            } else if (id == R.id.iv_3) {
                input = 3;
            } else if (id == R.id.iv_4) {
                input = 4;
            } else if (id == R.id.iv_5) {
                input = 5;
            } else if (id == R.id.iv_6) {
                input = 6;
            } else if (id == R.id.iv_7) {
                input = 7;
            } else if (id == R.id.iv_8) {
                input = 8;
            } else if (id == R.id.iv_9) {
                input = 9;
            }

            if (input != -1) {

                // Once four digits are in, more digit taps are logged and ignored until delete or
                // clearPassword shortens the buffer.
                if (password.length() == dotViews.size()) {
                    Logger.debug("mInputPwdSb length has reach max>warn!");
                    return;
                }

                password.append(input);

                refreshDots(password.length());
                setDeleteTextViewVisible(password.length());

                // The literal 4 matches the four dots, so this fires on the tap that fills the
                // last dot.
                if (password.length() == 4) {

                    // Delay to Callback
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPasswordEntered(password.toString());
                            }
                        }
                    }, 200);

                }
            }

        }

    }

    /**
     * Hidden uses INVISIBLE, so the back key keeps its space in the layout.
     */
    public void setBackBtnVisible(boolean visible) {
        backText.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setPasswordKeyboardCallback(PasswordKeyboardCallback callback) {
        this.callback = callback;
    }

}
