/*
 * Drives the email entry page. start reads the cached personal info and shows or hides the reward
 * block. sendEmailCode checks the typed address and passes it to EmailUserApi. openAgreementPage
 * opens the in-app browser on the host activity. Each request callback checks isViewAttached
 * first, because the answer can arrive after the page has gone.
 */
package emailentry;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.RegexUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import app.net.ResultCallback;
import cloud.zennerex.EmailUserApi;
import mvp.BasePresenter;
import user.UserManager;

public class EmailPresenterImpl extends BasePresenter<EmailView> implements EmailPresenter {

    public EmailPresenterImpl(EmailView view) {
        super(view);
    }

    /**
     * 有绑定邮箱奖励时显示奖励天数和教育邮箱提示
     */
    @Override
    public void start() {
        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        // The reward block shows only when the flag equals 1; null info or any other value hides
        // it, and then no reward days are set.
        if (info != null && info.getEmail_bind_reward() == 1) {
            view.setEduRewardVisible(View.VISIBLE);
            view.showRewardDays(info.getEmail_bind_reward_days());
            view.showEduMailboxTip(info.getEmail_bind_reward_days());
        } else {
            view.setEduRewardVisible(View.GONE);
        }
    }

    @Override
    public void sendEmailCode(Activity activity) {
        String email = view.getEmail();
        // A badly formed address stops here with the format message, so no request is sent for it.
        if (!RegexUtils.isEmail(email)) {
            view.showSendFailure(BaseApplication.getInstance().getString(R.string.mailbox_format_error));
            return;
        }
        view.showErrorMessage("");
        EmailUserApi.sendEmailCode(email, new ResultCallback<BaseEntity<Object>>(activity, false, true) {
            @Override
            public void onRequestFinished(BaseEntity<Object> entity) {
                super.onRequestFinished(entity);
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                // Uses the server's message when there is one, and the generic network error text
                // when the entity is null or its message is empty.
                view.showSendFailure(entity == null || TextUtils.isEmpty(entity.getMsg())
                        ? BaseApplication.getInstance().getString(R.string.network_appear_error) : entity.getMsg());
            }

            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                view.showSendSuccess(entity.getMsg());
            }
        });
    }

    @Override
    public void openAgreementPage(String url) {
        // The title passed is empty, so only the url decides what the browser page shows.
        BrowserActivity.launch(view.getHostActivity(), "", url);
    }
}
