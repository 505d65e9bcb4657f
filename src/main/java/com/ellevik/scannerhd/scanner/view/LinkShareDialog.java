/*
 * Shows a bottom sheet with a link text and share, copy-link and cancel actions. The constructor
 * only captures the context and the default display. buildDialog inflates the layout, wires the
 * three buttons and creates the TouchDismissDialog. It must therefore be called before
 * setCancelable, setCanceledOnTouchOutside or setLinkText, which use the dialog or the views it
 * creates. Share and copy taps go to the ShareActionListener when one is set, while cancel
 * dismisses the sheet.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog;
import com.ellevik.scannerhd.scanner.R;

public class LinkShareDialog {
    private Context context;
    private Display display;
    private TouchDismissDialog dialog;
    private TextView linkView;
    private FrameLayout shareLayout;
    private FrameLayout copyLinkLayout;
    private Button cancelButton;
    private ShareActionListener shareListener;

    public interface ActionCallback {
    }

    public interface ShowCallback {
    }

    public interface DismissCallback {
    }

    public LinkShareDialog(Context context) {
        this.context = context;
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private void initViews(View view) {
        linkView = view.findViewById(R.id.link_tv);
        shareLayout = view.findViewById(R.id.layout_share);
        copyLinkLayout = view.findViewById(R.id.layout_copy_link);
        cancelButton = view.findViewById(R.id.btn_cancel);

        // Share and copy-link taps only notify the listener and do not dismiss, so closing the
        // sheet after either action is left to the listener.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onShare();
                }
            }
        });
        // The listener field is read at tap time, so setShareActionListener works whether it is
        // called before or after buildDialog.
        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onCopyLink();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so that setup calls can chain. Each call inflates fresh views and replaces the
     * dialog, and setLinkText later writes to the views found here.
     */
    public LinkShareDialog buildDialog() {
        View layoutView = LayoutInflater.from(this.context).inflate(R.layout.view_link_share_dialog, null);
        initViews(layoutView);
        this.dialog = new TouchDismissDialog(this.context, R.style.ActionSheetDialogStyle);
        this.dialog.setContentView(layoutView);
        this.dialog.setOnTouchOutsideListener(new TouchDismissDialog.OutsideTouchListener() {
            @Override
            public void onTouchOutside() {
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        // A minimum width equal to the display width, together with bottom-left gravity and zero
        // offsets, stretches the sheet across the bottom edge of the screen.
        layoutView.setMinimumWidth(display.getWidth());
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public LinkShareDialog setCancelable(boolean isCancelable) {
        this.dialog.setCancelable(isCancelable);
        return this;
    }

    public LinkShareDialog setCanceledOnTouchOutside(boolean isCancelable) {
        this.dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    /**
     * Linkify wraps each web URL in the text in a URLSpan, and only the first of these gets the
     * theme_red_color foreground over the same range. Example: if the first URL covers characters
     * 6 to 30, the color covers [6, 30), and text typed at either edge stays uncolored. The text
     * must contain at least one web URL, because urls[0] is read directly. LinkMovementMethod
     * makes the spans react to taps.
     */
    public void setLinkText(String textContent) {
        SpannableString spannableString = new SpannableString(textContent);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urls = spannableString.getSpans(0, textContent.length(), URLSpan.class);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_red_color)),
                spannableString.getSpanStart(urls[0]),
                spannableString.getSpanEnd(urls[0]),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkView.setText(spannableString);
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.shareListener = listener;
    }

    /**
     * Does nothing before buildDialog or while the dialog is already showing.
     */
    public void show() {
        if (this.dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Likewise does nothing when the dialog is not built or not showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public interface ShareActionListener {
        void onShare();

        void onCopyLink();
    }
}
