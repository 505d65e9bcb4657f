/*
 * Bound to EmailView through Presenter; EmailPresenterImpl carries out both actions using what the
 * view supplies.
 */
package emailentry;

import android.app.Activity;

import mvp.Presenter;

/**
 * 输入邮箱页面的 Presenter：发送邮箱验证码，打开协议页面
 */
public interface EmailPresenter extends Presenter<EmailView> {

    void sendEmailCode(Activity activity);

    void openAgreementPage(String url);
}
