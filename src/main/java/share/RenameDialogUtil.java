/*
 * Shows a rename dialog prefilled with the current name and hands a non-empty new name to the
 * caller's RenameCallback. showRenameDialog builds the dialog and wires four listeners. Showing it
 * opens the soft keyboard after a short delay through the shared, lazily created Handler. Confirm
 * and cancel both hide the keyboard first and then dismiss, in a chained Bolts task on the UI
 * thread. Only confirm reads the text and calls back; cancel and dismiss only close the keyboard
 * and the dialog.
 */
package share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import input.EditTextWatcher;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;
import ui.dialog.RenameDialog;

import java.util.concurrent.Callable;

/**
 * 用于重命名调用的工具类
 */
public class RenameDialogUtil {

    /**
     * Created on first use by getMainHandler and reused for every later delayed keyboard request.
     */
    private static Handler mainHandler;

    /**
     * new Handler() takes the Looper of the thread that makes the first call, and every later call
     * returns that same handler.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    /**
     * 展示重命名文件弹窗
     *
     * @param activity     Activity
     * @param oldName      上个展示的名称
     * @param renameCallback 收到重命名的回调
     */
    public static void showRenameDialog(BaseActivity activity, String oldName, RenameCallback renameCallback) {
        // With a null activity or an empty oldName the dialog is never shown and the callback
        // never runs; the problem is only logged.
        if (activity == null) {
            Logger.error("showRenameProjectDialog() activity is null");
            return;
        }
        if (TextUtils.isEmpty(oldName)) {
            Logger.error("showRenameProjectDialog() oldName is null");
            return;
        }

        // The cursor is placed after the last character of oldName and input is capped at 40
        // characters. Touching outside does not close the dialog, so it ends only through confirm,
        // cancel or dismiss.
        RenameDialog renameDialog = new RenameDialog(activity).build()
                .setInputText(oldName)
                .setSelection(oldName.length())
                .setConfirmText(activity.getResources().getString(R.string.save))
                .setTitle(activity.getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);
        renameDialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The keyboard is hidden while the input view is still in the dialog window,
                // because hideSoftInputFromWindow needs that view's window token.
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() {
                        hideSoftInput(renameDialog.getInputView(), activity);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        if (renameDialog != null) {
                            // Input is locked before dismissing, and the text is read only after
                            // both steps, from the same view.
                            renameDialog.lockInput();
                            renameDialog.dismiss();
                        }
                        String newFileName = renameDialog.getInputText();
                        // An empty entry is logged instead of reported. A name equal to oldName is
                        // still passed to the callback, because nothing compares the two.
                        if (!TextUtils.isEmpty(newFileName)) {
                            if (renameCallback != null) {
                                renameCallback.onRenamed(newFileName);
                            }
                        } else {
                            Logger.error("showRenameProjectDialog() newFileName is null");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
        renameDialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialog, EditText inputView) {
                try {
                    // The keyboard request is posted to run 20 ms later, after this callback
                    // returns. A failure here only prints its trace and leaves the dialog open.
                    showSoftInputDelayed(inputView, 20, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        renameDialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Uses whichever view holds focus in the activity at dismiss time, not the
                    // dialog's input view.
                    hideSoftInput(activity.getCurrentFocus(), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        renameDialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Uses the same hide-then-dismiss chain as confirm, but does not lock input or
                // read the text, so no callback is made.
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() {
                        hideSoftInput(renameDialog.getInputView(), activity);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        if (renameDialog != null) {
                            renameDialog.dismiss();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
        // Attached after the initial text was set, so the prefilled name does not pass through the
        // watcher; later edits do.
        renameDialog.getInputView().addTextChangedListener(new EditTextWatcher(renameDialog.getInputView()));
        renameDialog.show();
    }

    /**
     * 重命名结果
     */
    public interface RenameCallback {

        /**
         * Called on the UI thread, and only with a non-empty name.
         */
        void onRenamed(String newName);

    }

    private static void showSoftInputDelayed(final EditText editText, long delayMillis, final Context context) {
        try {
            // Caps the delay at 1000 ms: a request for 20 ms runs after 20 ms, and a request for
            // 5000 ms runs after 1000 ms.
            if (delayMillis > 1000) {
                //延迟最长1000毫秒
                delayMillis = 1000;
            }
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Gives the view focus before asking InputMethodManager to show the keyboard
                    // for it.
                    if (context == null) {
                        return;
                    }
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, delayMillis);
        } catch (Exception e) {

        }
    }

    private static void hideSoftInput(View editText, Context activity) {
        // If either argument is null, nothing is hidden; the log records whether the view was the
        // missing one.
        if (editText == null || activity == null) {
            Logger.error("hideSoftInputFromWindow:hide this error!!" + (editText == null));
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        // showSoftInputDelayed passes flag 0, so keyboards it opens can be hidden here.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
