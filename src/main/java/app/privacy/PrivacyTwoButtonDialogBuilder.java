/*
 * Two-button variant of the privacy dialog. It has no close icon and no browse button, its title
 * can be hidden, and its link map may be null. create() inflates the two-button layout and builds
 * the Dialog, and it must run before every setter and show(). Each button runs the caller's
 * listener and then, if asked, dismisses the dialog. show() displays the dialog only for an
 * Activity context that is not finishing.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.scanner.R;

import java.util.Map;

import logging.Logger;

/**
 * 隐私政策 两个按钮
 */
public class PrivacyTwoButtonDialogBuilder {

	/**
	 * These fields stay null until create() runs, and every setter dereferences them.
	 */
	private TextView messageView, titleView, positiveButton, negativeButton;
	private Dialog dialog;
	private Display display;
	private Context context;

	public PrivacyTwoButtonDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public PrivacyTwoButtonDialogBuilder create() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent, which is why explicit FrameLayout params are
		// set at the end of create().
		View view = inflater.inflate(R.layout.dialog_show_user_privacy_two_button, null);

		titleView = view.findViewById(R.id.txt_title);
		messageView = view.findViewById(R.id.txt_msg);
		negativeButton = view.findViewById(R.id.btn_neg);
		positiveButton = view.findViewById(R.id.btn_pos);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The back key and outside taps cannot close the dialog, so the buttons are the only way
		// out. A cancel listener runs only on an explicit cancel().
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// Example: a 720-pixel-wide display gives (int)(720 * 0.85) = 612 pixels of width, and the
		// height wraps the content.
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Before create() the dialog is null and the listener is dropped.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener mOnCancelListener) {
		if (dialog != null) {
			dialog.setOnCancelListener(mOnCancelListener);
		}
	}

	public PrivacyTwoButtonDialogBuilder setNegativeButton(String text, final View.OnClickListener clickListener, final boolean isDefaultListener) {

		// Only the exact empty string falls back to the cancel label. Null goes to setText, and
		// visibility is never changed here, unlike the three-button builder, which hides the
		// button on empty text.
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
				if (isDefaultListener) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return this;
	}

	public PrivacyTwoButtonDialogBuilder setPositiveButton(String text, int color, final View.OnClickListener clickListener, final boolean isDefaultListener) {
		if ("".equals(text)) {
			positiveButton.setText(context.getString(R.string.ok));
		} else {
			positiveButton.setText(text);
		}
		// color is a color resource id, such as R.color.red_1 as passed by the presenter, resolved
		// through the context's resources.
		positiveButton.setTextColor(context.getResources().getColor(color));

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				if (isDefaultListener) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return this;
	}

	/**
	 * Only the first occurrence of each key in message becomes a link to that key's URL with blue
	 * text. Keys that do not occur are skipped.
	 */
	public void setMessage(String message, Map<String, String> keyValueMap, ClickableLinkSpan.OnLinkClickListener onLinkClickListener) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(message);
		// A null map leaves the message as plain text that still has the link movement method set.
		if (keyValueMap != null) {
			for (String key : keyValueMap.keySet()) {
				int start = message.indexOf(key);
				if (start < 0) {
					continue;
				}
				int end = start + key.length();
				stringBuilder.setSpan(new ClickableLinkSpan(keyValueMap.get(key),
								false, onLinkClickListener), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setText(stringBuilder);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Expects a View visibility constant such as View.GONE. The call has no effect before
	 * create().
	 */
	public void setTitleVisibility(int visibility) {
		if (titleView != null) {
			titleView.setVisibility(visibility);
		}
	}

	/**
	 * Nothing happens if create() never ran or the dialog is already showing. A non-Activity
	 * context, or one that is finishing, only logs.
	 */
	public void show() {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context != null && context instanceof Activity) {
			boolean isFinish = ((Activity) context).isFinishing();
			if (!isFinish) {
				dialog.show();
			}else {
				Logger.warn("show activity isFinishing>warn!");
			}
		} else {
			Logger.debug("show mContext is null or mContext not instanceof Activity");
		}
	}

}
