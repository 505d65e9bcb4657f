/*
 * Shows a modal permission prompt whose tip names the app, with a settings button and a refuse
 * control. The constructor only captures the default display. build must run before show or
 * dismiss, because until then the dialog is null and both do nothing. Either control dismisses
 * first and then calls the matching Listener method, which is read at click time, so setListener
 * works before or after build. Back presses and outside touches cannot cancel it, so a control or
 * dismiss is the only way to close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import logging.Logger;

/**
 * 双按钮对话框
 */
public class PermissionDialog {

    private Context context;

    private Dialog dialog;

    private Button settingButton;

    private TextView refuseView;

    private TextView tipView;

    private Display display;

    private Listener listener;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PermissionDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept so build can size the content relative to the screen width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 构建对话框
     *
     * @return PermissionDialog实例
     */
    public PermissionDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_capture_permission, null);
        tipView = view.findViewById(R.id.tv_allow_access_to_camera_tip);
        settingButton = view.findViewById(R.id.btn_setting);
        refuseView = view.findViewById(R.id.btn_refuse);

        String tipFormat = context.getString(R.string.allow_access_to_camera_tip);
        // String.format fills the tip string's placeholder with the app name.
        String tip = String.format(tipFormat, context.getString(R.string.app_name));
        tipView.setText(tip);


        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != listener) {
                    listener.onSettingClick();
                }
            }
        });
        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != listener) {
                    listener.onRefuseClick();
                }
            }
        });
        dialog = new Dialog(context, com.ellevik.scannerhd.core.R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Width is 85% of the display width, truncated to an int: a 1080-pixel display gives 918.
        // The -2 height is wrap-content.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), -2));
        return this;
    }

    /**
     * 取消对话框
     */
    public void dismiss() {
        // Does nothing before build or when the dialog is already hidden.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Calls made while the dialog is showing are ignored. A non-Activity context, or an
        // Activity that is finishing, only logs and the dialog is not shown.
        if (null != dialog && !dialog.isShowing()) {
            if (null != context && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                } else {
                    Logger.warn("show activity isFinishing>warn!");
                }
            } else {
                Logger.debug("show mContext is null or mContext not instanceof Activity");
            }
        }
    }


    public interface Listener {
        void onSettingClick();

        void onRefuseClick();
    }
}
