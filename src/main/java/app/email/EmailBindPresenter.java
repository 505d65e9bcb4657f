/*
 * Presenter contract for binding an email address: request a verification code, then submit it.
 */
package app.email;

import android.content.Context;

import mvp.Presenter;

public interface EmailBindPresenter extends Presenter<EmailBindView> {
    void bindEmail(Context context, String email, String verifyCode);

    void sendVerifyCode(Context context);
}
