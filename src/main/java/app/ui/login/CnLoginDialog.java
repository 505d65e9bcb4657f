/*
 * Login chooser view with a wechat_click_login button and a mobil_phone_login button, whose taps
 * go to a FirstCallback. The first button calls onFinish and the second calls onStart2. Which of
 * three layouts it inflates depends on two flags that only the four-argument constructor sets.
 */
package app.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ellevik.scannerhd.scanner.R;

import app.callback.FirstCallback;
import app.file.ClickUtils;
import ui.base.ViewController;

public class CnLoginDialog extends ViewController implements View.OnClickListener {

    boolean useCnLayout = false;
    boolean useCnNewLayout = false;
    FirstCallback listener;
    LinearLayout wechatLoginButton;
    LinearLayout phoneLoginButton;

    public CnLoginDialog(Context context, FirstCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(View view) {
        // Every layout that getLayoutId can return must contain both ids, because a missing view
        // would make setOnClickListener throw.
        wechatLoginButton = view.findViewById(R.id.wechat_click_login);
        wechatLoginButton.setOnClickListener(this);

        phoneLoginButton = view.findViewById(R.id.mobil_phone_login);
        phoneLoginButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // useCnLayout wins when both flags are true. With both false, as the two-argument
        // constructor leaves them, view_cn_login is used.
        if (useCnLayout) {
            return R.layout.layout_login_dialog_way_cn;
        } else if (useCnNewLayout) {
            return R.layout.layout_login_dialog_way_cn_new;
        }
        return R.layout.view_cn_login;
    }

    public CnLoginDialog(Context context, FirstCallback listener, boolean useCnLayout, boolean useCnNewLayout) {
        super(context);
        this.listener = listener;
        this.useCnLayout = useCnLayout;
        this.useCnNewLayout = useCnNewLayout;
    }

    @Override
    public void onClick(View v) {
        // Any tap for which ClickUtils.isClickWithin(200) reports true is ignored before the id
        // check.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.wechat_click_login) {
            if (listener != null) {
                listener.onFinish();
            }
        } else if (id == R.id.mobil_phone_login) {
            if (listener != null) {
                listener.onStart2();
            }
        }
    }
}
