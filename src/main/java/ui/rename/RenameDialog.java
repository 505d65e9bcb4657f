/*
 * Wraps an Android Dialog holding a title, an editable text field, a progress bar and OK and
 * Cancel buttons, used for entering a name. Callers construct it, call build() to inflate the
 * layout and wire the listeners, then chain setters such as setTitle and setInputText before
 * show(). Every setter, as well as show and dismiss, uses views or the dialog that only build
 * creates, so build must come first. OK and Cancel clicks are only forwarded to the registered
 * listeners, and neither button closes the dialog, so the caller must call dismiss.
 */
package ui.rename;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.view.ClearEditText;

public class RenameDialog {
    private Context context;
    private Display display;

    private RelativeLayout rootLayout;           //布局控件
    private TextView titleView;                  //标题
    public TextView okView;                     //确定
    public TextView cancelView;                 //取消
    public ClearEditText contentEdit;           //文件内容
    private ProgressBar progressBar;            //进度
    private Dialog dialog;                      //显示对话框

    private CancelListener cancelListener;      //取消事件
    private ConfirmListener confirmListener;    //确定操作

    /**
     * When true, taps on the text field return before focusing it or opening the keyboard.
     */
    private boolean inputLocked = false;        //是否禁止输入

    /**
     * Only stores the context and looks up the default display. No views or dialog exist until
     * build() runs.
     */
    public RenameDialog(Context context) {
        this.context = context;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    //创建Dialog
    public RenameDialog build() {
        //获取view
        View view = LayoutInflater.from(context).inflate(R.layout.rename_dialog_audio, null);

        //组件初始化
        rootLayout = view.findViewById(R.id.lLayout_bg);
        titleView = view.findViewById(R.id.iv_title);
        okView = view.findViewById(R.id.iv_ok);
        cancelView = view.findViewById(R.id.iv_cancel);
        contentEdit = view.findViewById(R.id.iv_content);
        progressBar = view.findViewById(R.id.id_pb_progress);

        //创建dialog
        dialog = new Dialog(context, R.style.EditDialog);
        dialog.setContentView(view);

        //设置OK点击事件
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the click is ignored, and in either case the dialog
                // stays open.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        //设置取消点击事件
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getOnShowListener() != null) {
                    getOnShowListener();
                }
            }
        });

        //文本框点击调出软键盘
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputLocked) {
                    return;
                }

                // Focus is made possible and requested before showSoftInput, because the keyboard
                // is shown for the view that holds focus.
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();

                // 调用系统输入法
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getOnDismissListener() != null) {
                    getOnDismissListener();
                }
            }
        });

        // Fixes the root layout's width from a dimension resource, converted to whole pixels,
        // while its height wraps the content.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.dimen_538_dip),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Returns the same object so the setters can be chained right after build().
        return this;
    }

    //界面消失
    public void dismiss() {
        dialog.dismiss();
    }

    //获取输入的文本
    public String getInputText() {
        // Leading and trailing whitespace is dropped, so "  scan.pdf " returns "scan.pdf" and
        // input made only of spaces returns an empty string.
        return contentEdit.getText().toString().trim();
    }

    //设置取消
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    //点击外部是否消失
    public RenameDialog setCanceledOnTouchOutside(boolean cancel) {
        // Only controls taps outside the dialog, and it needs the dialog that build() creates.
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    //设置EditText内容
    public RenameDialog setInputText(String text) {
        contentEdit.setText(text);
        return this;
    }

    //设置标题
    public RenameDialog setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    //设置OK文本
    public RenameDialog setOkText(String text) {
        okView.setText(text);
        return this;
    }

    //确定点击事件
    public void setConfirmListener(RenameDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    //设置光标位置
    public RenameDialog setSelection(int selection) {
        // The index must lie within the current text, so set the text first. For example, after
        // setInputText("scan.pdf"), a selection of 4 puts the cursor just before the dot.
        contentEdit.setSelection(selection);
        return this;
    }

    //显示对话框
    public void show() {
        // Requires build(), because the dialog field is null until then.
        dialog.show();
    }

    //显示回调，始终为空
    private RenameDialog.ShowListener getOnShowListener() {
        return null;
    }

    //消失回调，始终为空
    private RenameDialog.DismissListener getOnDismissListener() {
        return null;
    }

    //取消回调
    public interface CancelListener {
        void onCancel();
    }

    //确定回调
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface DismissListener {}

    public interface ShowListener {}

}
