/*
 * A passive view driven by EmailPresenterImpl: it supplies the typed address and host activity and
 * shows the reward and send results.
 */
package emailentry;

import android.app.Activity;

import mvp.View2;

/**
 * 输入邮箱页面：显示教育邮箱奖励，发送验证码后进入验证码页面
 */
public interface EmailView extends View2<EmailPresenter> {

    String getEmail();

    Activity getHostActivity();

    void showRewardDays(int days);

    void showEduMailboxTip(int days);

    void setEduRewardVisible(int visible);

    void showSendSuccess(String msg);

    void showSendFailure(String msg);
}
