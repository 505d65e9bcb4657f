/*
 * Builds and shows a custom dialog that the back key and outside taps cannot close. It has a
 * title, a message whose key phrases become clickable blue links, a close icon and three text
 * buttons. The constructor only reads the default display. create() must run before any setter or
 * show(), because it inflates the layout, looks up the views and creates the Dialog they all use.
 * Each button setter installs a handler that first runs the caller's listener and then, if asked,
 * dismisses the dialog. show() displays it only when the context is an Activity that is not
 * finishing.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import java.util.Set;

import logging.Logger;

public class PrivacyDialogBuilder {

	/**
	 * These view references are filled by create() and stay null until then, so every setter needs
	 * create() to have run first.
	 */
	private TextView messageView, titleView, positiveButton,
			negativeButton, browseButton;
	private View closeButton;
	private Dialog dialog;
	/**
	 * Captured once in the constructor and read by create() to set the dialog width to 85% of the
	 * display width.
	 */
	private Display display;
	private Context context;

	public PrivacyDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public PrivacyDialogBuilder create() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with a null parent, so its root gets no layout params from a
		// parent; create() sets them itself at the end.
		View view = inflater.inflate(R.layout.dialog_show_user_privacy, null);
		closeButton = view.findViewById(R.id.iv_close);
		// The close icon starts hidden and setCloseVisible(true) shows it. Tapping it dismisses
		// the dialog without calling any button or cancel listener.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		titleView = (TextView) view.findViewById(R.id.txt_title);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		negativeButton = (TextView) view.findViewById(R.id.btn_neg_not_agree_exit);
		positiveButton = (TextView) view.findViewById(R.id.btn_pos_agree);
		browseButton = (TextView) view.findViewById(R.id.btn_neg_not_agree_browse);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Because the dialog is not cancelable, the user must use a button or the close icon. A
		// registered cancel listener runs only if cancel() is called on the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// For example, a 1080-pixel-wide display gives (int)(1080 * 0.85) = 918 pixels of width,
		// and the height wraps the content.
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Before create() the dialog is null, and the listener is silently dropped.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener mOnCancelListener) {
		if (dialog != null) {
			dialog.setOnCancelListener(mOnCancelListener);
		}
	}

	public PrivacyDialogBuilder setNegativeButton(String text,
			final View.OnClickListener clickListener, final boolean isDefaultListener) {
		// Null or empty text hides the button. The cancel label is still written into the hidden
		// view.
		if (TextUtils.isEmpty(text)) {
			negativeButton.setVisibility(View.GONE);
			negativeButton.setText(context.getString(R.string.cancel));
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(text);
		}

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				// isDefaultListener decides whether the dialog is dismissed after the caller's
				// listener has run. An exception from dismiss() is printed and swallowed.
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

	public PrivacyDialogBuilder setBrowseButton(String text,
							 final View.OnClickListener clickListener, final boolean isDefaultListener) {
		// Only the exact empty string falls back to the cancel label. Null goes to setText
		// unchanged, and unlike the negative button, this button's visibility is never changed
		// here.
		if ("".equals(text)) {
			browseButton.setText(context.getString(R.string.cancel));
		} else {
			browseButton.setText(text);
		}

		browseButton.setOnClickListener(new View.OnClickListener() {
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

	public PrivacyDialogBuilder setPositiveButton(String text, int color,
										  final View.OnClickListener clickListener, final boolean isDefaultListener) {
		if ("".equals(text)) {
			positiveButton.setText(context.getString(R.string.ok));
		} else {
			positiveButton.setText(text);
		}
		// color is a color resource id resolved through the context's resources, not a packed ARGB
		// value.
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

	public PrivacyDialogBuilder setCloseVisible(boolean visible) {
		closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * For each map key, only its first occurrence in message gets a ClickableLinkSpan carrying the
	 * key's URL plus a blue color span. Keys not found are skipped, and later repeats stay plain.
	 * Example: a 14-character key found at index 10 is spanned over [10, 24). The map must not be
	 * null here.
	 */
	public void setMessage(String message, Map<String, String> keyValueMap,
			ClickableLinkSpan.OnLinkClickListener onLinkClickListener) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(message);
		Set<String> keys = keyValueMap.keySet();
		for (String key : keys) {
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
		// Without LinkMovementMethod, taps on the text would not reach the clickable spans.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setText(stringBuilder);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void show() {
		// Returns early if create() never ran or the dialog is already showing, so repeated calls
		// do not stack dialogs.
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		// A non-Activity context, or an Activity that is finishing, only produces a log entry, and
		// nothing is shown.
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
