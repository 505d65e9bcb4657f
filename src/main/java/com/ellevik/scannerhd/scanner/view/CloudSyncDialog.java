/*
 * Asks about cloud sync in two layouts chosen by mode: 0 invites the user to turn sync on, and any
 * other value says it is already on. Callers construct it, call setMode to set the texts and the
 * value that the button handlers and show() branch on, then show it. The handled button taps
 * cancel the dialog and record an analytics event; in the opened state they also mark the prompt
 * as shown.
 */
package com.ellevik.scannerhd.scanner.view;

import account.AppConfigPrefs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.cloud.cloudservices.CloudServicesActivity;
import com.ellevik.scannerhd.scanner.R;

import app.cloudsync2.CloudProjectDownloadPresenter;

import analytics.storage.Analytics;

public class CloudSyncDialog extends Dialog {

    private Context context;
    private TextView rightButton;
    private TextView leftButton;
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Defaults to 0, so a dialog shown without setMode logs the not-opened event while its texts
     * stay as in the layout.
     */
    private int mode;
    private ImageView logoView;

    public CloudSyncDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_cloud_sync_dialog, null, false));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A full-width, centred window with a heavy dim. The transparent background lets the
        // layout's own shape show instead of the dialog frame.
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Outside taps are ignored, but the close icon still cancels the dialog.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        logoView = findViewById(R.id.iv_logo);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        leftButton = findViewById(R.id.tv_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the opened state, the left button opens the cloud services screen with
                // argument 6 and marks the prompt as shown. In the not-opened state, it is the
                // give-up action and marks nothing.
                if (mode != 0){
                    cancel();
                    CloudServicesActivity.launch(context, 6);
                    Analytics.trackEvent("scannerHD_psc_cloud_openedCloudWindow_clickEdit", null);
                    AppConfigPrefs.markCloudSyncDialogShown();
                } else {
                    cancel();
                    Analytics.trackEvent("scannerHD_psc_cloud_openCloudWindow_clickQuit", null);
                }
            }
        });

        rightButton = findViewById(R.id.tv_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 turns sync on through setSyncMode with value 2, while mode 1 only marks
                // the prompt as shown. Any other non-zero mode leaves this button without effect,
                // although setMode gives it the I-know text.
                if (mode == 0){
                    CloudProjectDownloadPresenter.setSyncMode(context, 2);
                    Analytics.trackEvent("scannerHD_psc_cloud_openCloudWindow_clickOpen", null);
                    cancel();
                } else if (mode == 1){
                    AppConfigPrefs.markCloudSyncDialogShown();
                    cancel();
                    Analytics.trackEvent("scannerHD_psc_cloud_openedCloudWindow_clickKnow", null);
                }
            }
        });
    }

    /**
     * Applies the texts and logo for the mode and returns this for chaining, e.g. new
     * CloudSyncDialog(ctx).setMode(1).show(). Views are bound in the constructor, so this can be
     * called before show.
     */
    public CloudSyncDialog setMode(int mode) {
        this.mode = mode;
        // 0: cloud sync not opened yet; otherwise already opened
        if (mode != 0) {
            titleView.setText(getContext().getString(R.string.str_cloud_sync_open));
            logoView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_sync_dialog_logo_open, null));
            leftButton.setText(getContext().getResources().getString(R.string.str_cloud_sync_edit_setting));
            rightButton.setText(getContext().getResources().getString(R.string.str_i_know));
        } else {
            titleView.setText(getContext().getString(R.string.str_cloud_sync_notopen));
            logoView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_sync_dialog_logo_close, null));
            leftButton.setText(getContext().getResources().getString(R.string.str_give_up));
            rightButton.setText(getContext().getResources().getString(R.string.str_start_now));
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        String logId;
        // The event id follows the same 0 versus non-zero split as setMode and is logged after
        // super.show().
        if (mode == 0) {
            logId = "scannerHD_psc_cloud_openCloudWindow_show";
        } else {
            logId = "scannerHD_psc_cloud_openedCloudWindow_show";
        }
        Analytics.trackEvent(logId, null);
    }
}
