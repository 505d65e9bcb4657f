/*
 * Login chooser view with Google, Facebook and phone buttons, which forwards taps to an
 * app.callback.ResultCallback, not the network callback of the same name. Google calls onSuccess,
 * Facebook calls onFailure and phone calls onStart2. The layout comes from two flags set by the
 * four-argument constructor, and the first flag takes priority.
 */
package app.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ellevik.scannerhd.scanner.R;

import app.callback.ResultCallback;
import app.file.ClickUtils;
import ui.base.ViewController;

public class EnLoginDialog extends ViewController implements View.OnClickListener {

    boolean useEnLayout = false;
    boolean useEnNewLayout = false;
    ResultCallback listener;
    LinearLayout gmailLoginButton;
    LinearLayout fmailLoginButton;
    LinearLayout pmailLoginButton;

    public EnLoginDialog(Context context, ResultCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(View view) {
        // Each layout getLayoutId can return must hold all three ids, or setOnClickListener throws
        // on the missing view.
        fmailLoginButton = view.findViewById(R.id.facebook_click_login);
        fmailLoginButton.setOnClickListener(this);
        // The Facebook button keeps its listener but is hidden, so only the Google and phone
        // buttons appear.
        fmailLoginButton.setVisibility(View.GONE);

        gmailLoginButton = view.findViewById(R.id.google_click_login);
        gmailLoginButton.setOnClickListener(this);

        pmailLoginButton = view.findViewById(R.id.mobil_phone_login);
        pmailLoginButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // With both flags false, as the two-argument constructor leaves them, view_en_login is
        // used.
        if (useEnLayout) {
            return R.layout.login_dialog_way_en;
        } else if (useEnNewLayout) {
            return R.layout.login_dialog_way_en_new;
        }
        return R.layout.view_en_login;
    }

    public EnLoginDialog(Context context, ResultCallback listener, boolean useEnLayout, boolean useEnNewLayout) {
        super(context);
        this.listener = listener;
        this.useEnLayout = useEnLayout;
        this.useEnNewLayout = useEnNewLayout;
    }

    @Override
    public void onClick(View v) {
        // Any tap for which ClickUtils.isClickWithin(200) reports true is dropped before any
        // callback runs.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.google_click_login) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (id == R.id.facebook_click_login) {
            if (listener != null) {
                listener.onFailure();
            }
        } else if (id == R.id.mobil_phone_login) {
            if (listener != null) {
                listener.onStart2();
            }
        }
    }
}
