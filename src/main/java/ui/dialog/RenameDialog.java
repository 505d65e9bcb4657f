/*
 * Builds a rename prompt with a title, a clearable input field, and confirm and cancel buttons.
 * build inflates the layout and wires each button and dialog event to an optional listener field.
 * The buttons themselves never close the dialog, so a confirm or cancel listener must call
 * dismiss. Listeners are read when events fire, so they can be set before or after build, but
 * every other setter needs the views that build creates.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.view.ClearEditText;

/**
 * 需定义自定界面布局
 */
public class RenameDialog {

    private Context context;
    private Dialog dialog;
    private RelativeLayout rootLayout;
    /**
     * Exposed directly to callers along with both buttons; they are null until build runs.
     */
    public ClearEditText inputView;
    public TextView confirmButton;
    public TextView cancelButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private Display display;
    private boolean inputLocked = false;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private ShowListener showListener;
    private DismissListener dismissListener;

    public RenameDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public RenameDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rename_dialog, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.iv_title);
        confirmButton = (TextView) view.findViewById(R.id.iv_ok);
        cancelButton = (TextView) view.findViewById(R.id.iv_cancel);
        inputView = (ClearEditText) view.findViewById(R.id.iv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.id_pb_progress);
        dialog = new Dialog(context, R.style.EditDialog);
        dialog.setContentView(view);
        // onConfirm gets no arguments; the listener reads getInputText itself.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        // Hands the listener the shown dialog and the input field, so it can act on the field once
        // the window is up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (showListener != null) {
                    showListener.onShow2(dialogInterface, inputView);
                }
            }
        });

        // A tap makes the field focusable again, requests focus and opens the soft keyboard, which
        // undoes an earlier lockInput.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputLocked) {
                    return;
                }
                inputView.setFocusable(true);
                inputView.setFocusableInTouchMode(true);
                inputView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputView, 0);
            }
        });

        // Forwards every dismissal, whether from dismiss or from a cancel, to the optional
        // listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        /**
         * 设置Dialog宽度
         */
        int width = context.getResources().getDimensionPixelOffset(R.dimen.dimen_538_dip);
        // Width comes from a dimension resource converted to whole pixels, not from the display
        // width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
        return this;
    }

    /**
     * Removes focus and focusability so the field stops taking keyboard input until it is tapped;
     * it does not hide the keyboard through InputMethodManager.
     */
    public void lockInput() {
        inputView.setFocusableInTouchMode(false);
        inputView.setFocusable(false);
        inputView.clearFocus();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Trims surrounding whitespace, so "  a b  " yields "a b" and an all-space entry yields an
     * empty string.
     */
    public String getInputText() {
        return inputView.getText().toString().trim();
    }

    public EditText getInputView() {
        return inputView;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public RenameDialog setCanceledOnTouchOutside(boolean value) {
        dialog.setCanceledOnTouchOutside(value);
        return this;
    }

    public RenameDialog setInputText(String text) {
        inputView.setText(text);

        return this;
    }

    public RenameDialog setInputHint(String hint) {
        inputView.setHint(hint);
        return this;
    }


    /**
     * Rejects an insertion whole when it would exceed the limit, whereas the platform LengthFilter
     * keeps as many characters as still fit.
     */
    public static class MaxLengthFilter implements InputFilter {

        private int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This counts the current text, excluding any selected range being replaced. For
            // example, with max 10 and 9 characters present, pasting 2 inserts nothing.
            return dest.length() - (dend - dstart) + source.length() > maxLength ? "" : source;
        }
    }

    /**
     * Replaces any existing filters with one length filter: dottedLine chooses the all-or-nothing
     * MaxLengthFilter, otherwise LengthFilter, which trims the insertion to fit; with max 10, 9
     * present and 2 pasted, it inserts 1.
     */
    public RenameDialog setMaxLength(int maxLength, boolean dottedLine) {
        if (dottedLine) {
            inputView.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
        } else {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        return this;
    }

    public RenameDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public RenameDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ShowListener {
        void onShow2(DialogInterface dialog, EditText editText);
    }

    public interface CancelListener {
        void onCancel();
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * The index must lie within the current text, as EditText.setSelection throws otherwise; call
     * it after setInputText.
     */
    public RenameDialog setSelection(int index) {
        this.inputView.setSelection(index);
        return this;
    }

    /**
     * Needs build first; once shown, the show listener receives the input field.
     */
    public void show() {
        dialog.show();
    }
}
