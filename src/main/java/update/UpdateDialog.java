/*
 * Builds and shows an update prompt from an UpdateModel and reports the user's choice through
 * UpdateListener. buildView must run before showDialog, which shows the dialog only for an
 * Activity context that is not finishing, and never while it is already showing. The update and
 * later buttons dismiss the dialog and then notify the listener.
 */
package update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class UpdateDialog {
    private Context context;
    private Dialog dialog;
    private UpdateListener listener;
    /**
     * Default display of the context, read once in the constructor and used to size the dialog
     * width.
     */
    private Display display;

    public interface UpdateListener {
        void onLater();

        void onUpdate();
    }

    public UpdateDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public UpdateDialog buildView(UpdateModel model) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version_layout, null);
        TextView tv_content = ((TextView) view.findViewById(R.id.tv_msg));
        TextView mNewVersionTextView = ((TextView) view.findViewById(R.id.id_tv_new_version));
        TextView mUpdateTitleTextView = ((TextView) view.findViewById(R.id.id_tv_update_title));

        ImageView mIvClose = view.findViewById(R.id.iv_close);

        // The close icon only dismisses, so neither onLater nor onUpdate fires.
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        tv_content.setText(model.getContent());
        mUpdateTitleTextView.setText(model.getTitle());
        // The version is shown with a V prefix, so 2.3.0 becomes V2.3.0.
        mNewVersionTextView.setText("V" + model.getVersion());

        Button mBtnUpdate = view.findViewById(R.id.versionchecklib_version_dialog_commit);
        TextView mBtnCancel = (TextView) view.findViewById(R.id.versionchecklib_version_dialog_cancel);
        // listener is read at click time, so setListener may be called after buildView, as
        // UpdatePresenter does.
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onUpdate();
                }

            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onLater();
                }

            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Neither the back key nor a touch outside closes the dialog; only the three controls do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Width is 80% of the display width, truncated to an int; for example, 1080 px gives 864.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void dismissDialog() {
        // Does nothing before buildView or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // Before buildView the dialog is null and nothing happens.
        if (dialog != null) {
            // 判断Dialog是否正在显示，保证不能重复显示
            if (!dialog.isShowing()) {
                // With a non-Activity context or a finishing Activity, the method only logs and
                // does not show the dialog.
                if (context != null && context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        dialog.show();
                    } else {
                        Logger.warn("show:activity isFinishing>warn!");
                    }
                } else {
                    Logger.debug("show:mContext is null or mContext not instanceof Activity");
                }
            }

        }
    }
}
