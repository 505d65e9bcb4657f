/*
 * Builds the exit prompt, whose positive button shares the app and whose close icon cancels the
 * dialog. Cancelling, by the close icon or any other cancel, reports onExit(true) to the
 * registered listener. The negative button set through setNegativeButton dismisses instead, which
 * does not trigger that cancel callback. show logs an analytics event each time before displaying.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;

import app.file.ShareUtils;
import analytics.storage.Analytics;
import config.url.ApiUrls;
import logging.Logger;

/**
 * 需定义自定界面布局
 */
public class ExitDialog {

    private Context context;
    private Dialog dialog;
    private RelativeLayout rootLayout;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView messageView;
    private ImageView messageImage;
    private Display display;

    /**
     * Read when the dialog is cancelled, so it may be set any time before then.
     */
    private ExitListener listener;

    public ExitDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ExitDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_exit_dialog, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        //设置txt_msg 可滚动
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        negativeButton = (TextView) view.findViewById(R.id.btn_neg);
        positiveButton = (TextView) view.findViewById(R.id.btn_pos);
        messageImage = (ImageView) view.findViewById(R.id.alert_image_msg);

        // cancel, unlike dismiss, fires the OnCancelListener below and so reaches onExit(true).
        View closeIv = view.findViewById(R.id.iv_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Logger.debug("setOnCancelListener");
                if (listener != null) {
                    listener.onExit(true);
                }
            }
        });
        /**
         * 设置Dialog宽度
         */
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
        // Root width is 75% of the display width, truncated, so a 720-pixel display gives 540.
        rootLayout.setLayoutParams(params);

        // Sharing leaves the dialog open; the click is tracked before the share text is built and
        // sent through ShareUtils.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("scannerHD_psc_global_ExitShareIcon_click", null);
                ShareUtils.shareText(context, context.getString(R.string.setting_share_app), getShareText());
            }
        });

        return this;
    }

    /**
     * Formats the app name into the share-content string and appends a space and the download URL.
     */
    private String getShareText() {
        String appName = context.getString(R.string.app_name);
        String appTitle = String.format(context.getString(R.string.str_share_app_content_format), appName);
        String downloadUrl = ApiUrls.getDownloadUrl(context);
        return appTitle + " " + downloadUrl;
    }


    /**
     * Must follow build, since it sets a listener on the button created there. The caller's
     * listener runs first, then the dialog is dismissed, so onExit is not called.
     */
    public ExitDialog setNegativeButton(final View.OnClickListener clickListener) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public interface ExitListener {
        void onExit(boolean isExit);
    }

    public ExitDialog setExitListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Forces the message and image visible on every show.
     */
    private void showViews() {
        messageView.setVisibility(View.VISIBLE);
        messageImage.setVisibility(View.VISIBLE);
    }

    /**
     * Requires build first; each call records the show event again.
     */
    public void show() {
        showViews();
        Analytics.trackEvent("scannerHD_psc_global_ExitappWindow_show", null);
        dialog.show();
    }
}
