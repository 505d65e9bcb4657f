/*
 * Wraps an Android Dialog in a builder. build inflates the layout and hides every optional view,
 * the setters fill in content and record which parts were supplied in the has* flags, and show
 * turns those flags into visibility and styling just before displaying. The setters dereference
 * views created in build, so build must run first. When both title and message are missing, a hint
 * title appears; when no button is set, a plain OK button that only dismisses appears.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;

import logging.Logger;

/**
 * 需定义自定界面布局
 */
public class CommonDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private TextView negativeButton;
    private TextView positiveButton;
    private ImageView messageImage, divider;
    /**
     * Read once in build to size the dialog to a fraction of the screen width.
     */
    private Display display;

    /**
     * Set only by the matching setters and never cleared; updateVisibility reads them at each
     * show.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    private boolean hasImage = false;
    private boolean hasInput = false;

    public CommonDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Starts every optional view hidden so that show reveals only what the setters asked for; the
     * view fields stay null until this runs.
     */
    public CommonDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_alertdialog, null);
        rootLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        //设置txt_msg 可滚动
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setVisibility(View.GONE);
        inputView = (EditText) view.findViewById(R.id.et_input);
        inputView.setVisibility(View.GONE);
        negativeButton = (TextView) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (TextView) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        divider = (ImageView) view.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);
        messageImage = (ImageView) view.findViewById(R.id.alert_image_msg);
        messageImage.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Cancelling only logs; no caller listener is notified.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Logger.debug("setOnCancelListener");
            }
        });
        /**
         * 设置Dialog宽度
         */
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
        // The root takes 75% of the display width, truncated to an int, so a 1080-pixel display
        // gives 810 pixels; height wraps the content.
        rootLayout.setLayoutParams(params);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns the text untrimmed.
     */
    public String getInputText() {
        return inputView.getText().toString();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public CommonDialog setCancelable(boolean value) {
        dialog.setCancelable(value);
        return this;
    }

    public CommonDialog setCanceledOnTouchOutside(boolean value) {
        dialog.setCanceledOnTouchOutside(value);
        return this;
    }

    /**
     * Marks the input field to be shown at show time.
     */
    public CommonDialog setInputText(String text) {
        hasInput = true;
        inputView.setText(text);

        return this;
    }

    /**
     * Sets the hint without marking the input as used, so a hint alone leaves the field hidden.
     */
    public CommonDialog setInputHint(String hint) {
        if (inputView != null)
            inputView.setHint(hint);

        return this;
    }

    /**
     * Marks the message as present, which also stops the hint-title fallback.
     */
    public CommonDialog setMessage(CharSequence msg) {
        hasMessage = true;
        messageView.setText(msg);

        return this;
    }

    public CommonDialog setMessageGravity(int type) {
        messageView.setGravity(type);

        return this;
    }

    /**
     * Shortcut that always dismisses after the click listener runs.
     */
    public CommonDialog setNegativeButton(String text, final View.OnClickListener clickListener) {
        final boolean dismiss = true;
        return setNegativeButtonAction(text, clickListener, dismiss);
    }

    /**
     * Only an exact empty string swaps in the cancel label; null is passed straight to setText.
     * The wrapping listener calls the caller's listener first, then dismisses when dismissOnClick
     * is true, so a null listener with dismissal still closes the dialog.
     */
    public CommonDialog setNegativeButtonAction(String text, final View.OnClickListener clickListener, final boolean dismissOnClick) {
        hasNegative = true;

        if ("".equals(text)) {
            negativeButton.setText(context.getString(R.string.cancel));
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    public CommonDialog setPositiveButton(String text, int color, final View.OnClickListener clickListener) {
        final boolean dismiss = true;
        return setPositiveButtonAction(text, color, clickListener, dismiss);
    }

    /**
     * Works like setNegativeButtonAction, but the color, a color resource id, is applied only to
     * caller-supplied text; with an empty string the OK label keeps the layout's color.
     */
    public CommonDialog setPositiveButtonAction(String text, int color, final View.OnClickListener clickListener, final boolean dismissOnClick) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText(context.getString(R.string.ok));
        } else {
            positiveButton.setText(text);
            positiveButton.setTextColor(context.getResources().getColor(color));
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Shows white text via R.color.white and dismisses on click.
     */
    public CommonDialog setPositiveButtonWhite(String text, final View.OnClickListener clickListener) {
        setPositiveButton(text, R.color.white, clickListener);
        return this;
    }


    /**
     * Forces white text but lets the caller decide whether a click dismisses.
     */
    public CommonDialog setPositiveButtonWithDismiss(String text, final View.OnClickListener clickListener, final boolean dismiss) {
        setPositiveButtonAction(text, R.color.white, clickListener, dismiss);
        return this;
    }

    public CommonDialog setTitle(String title) {
        hasTitle = true;
        titleView.setText(title);

        return this;
    }

    /**
     * Applied at each show. Without a title and without a message, the title shows the hint
     * string. Button cases: neither set gives a default OK button that only dismisses; both set
     * shows both, with the left selector and black text on the negative one; only positive shows
     * it alone; only negative shows it with the single selector and white text.
     */
    private void updateVisibility() {
        if (!hasTitle && !hasMessage) {
            titleView.setText(context.getString(R.string.hint));
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (hasInput) {
            inputView.setVisibility(View.VISIBLE);
        }

        if (hasImage) {
            messageImage.setVisibility(View.VISIBLE);
        }

        if (!hasPositive && !hasNegative) {
            positiveButton.setText(context.getString(R.string.ok));
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.color_f04b54_corner_15);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.color_f04b54_corner_15);

            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            negativeButton.setTextColor(context.getResources().getColor(R.color.black));
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.color_f04b54_corner_15);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            negativeButton.setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    /**
     * Visibility is decided here rather than in the setters, so setters may run in any order after
     * build.
     */
    public void show() {
        updateVisibility();
        dialog.show();
    }

    public interface DialogExtra {
    }
}
