/*
 * Drives the email-binding screen. sendVerifyCode reads the address from the view, checks its
 * format and asks EmailUserApi to mail a code. bindEmail submits address and code and turns the
 * server status into view calls. Both drop calls repeated within 1000 ms. Both report through
 * anonymous ResultCallback subclasses, which check isViewAttached before touching the view,
 * because the response can arrive after the screen is gone.
 */
package app.email;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.user.bean.EduReward;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;
import app.net.ResultCallback;
import app.user2.UserInfoPresenter;
import com.blankj.utilcode.util.RegexUtils;
import cloud.zennerex.EmailUserApi;
import logging.Logger;
import mvp.BasePresenter;
import user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class EmailBindPresenterImpl extends BasePresenter<EmailBindView> implements EmailBindPresenter {
    public EmailBindPresenterImpl(EmailBindView view) {
        super(view);
    }


    @Override
    public void bindEmail(Context context, String email, String verifyCode) {
        // The verification code is masked so it never reaches the log.
        Logger.debug("emailBind email=" + email + ",verifyCode=***");
        // A second tap within 1000 ms is ignored silently, with no view feedback.
        if (ClickUtils.isClickWithin(1000)) {
            return;
        }
        // Empty address or code is only logged; the view is not told.
        if (TextUtils.isEmpty(email)) {
            Logger.error("emailBind email is null>error!");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Logger.error("emailBind verifyCode is null>error!");
            return;
        }
        // The verifying text is shown through the error-message slot while the request runs.
        view.showErrorMessage(BaseApplication.getInstance().getString(R.string.verifying));
        List<Integer> statusCodes = new ArrayList<>();
        statusCodes.add(2);// 状态码2交给onSuccess处理
        ResultCallback<BaseEntity<EduReward>> callback = new ResultCallback<BaseEntity<EduReward>>(context, false, true) {
            @Override
            public void onRequestFinished(BaseEntity<EduReward> entity) {
                super.onRequestFinished(entity);
                // Fallback text when no entity came back; otherwise the server's own msg is shown.
                String message = BaseApplication.getInstance().getString(R.string.network_abnormal);
                if (entity != null) {
                    message = entity.getMsg();
                }
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                view.showBindError(message);
            }

            @Override
            public void onSuccess(BaseEntity<EduReward> entity) {
                super.onSuccess(entity);
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                // Defaults for a null entity: status -1 matches no branch below, so only
                // showLoading runs and no result is shown.
                int status = -1;
                String msg = "";
                if (entity != null) {
                    status = entity.getStatus();
                    msg = entity.getMsg();
                }
                // As after a third-party bind, the profile is reloaded from the server, so that the
                // account page shows the bound email.
                if (status == 0 || status == 2) {
                    // Runs for status 0 and 2 before the result is shown; status 1 skips the
                    // reload. The presenter is created with a null view and used once.
                    new UserInfoPresenter(null).loadUserInfo(context, UserManager.getInstance().getToken(),
                            UserManager.getInstance().getUserCode());
                }
                // Status 0 is a plain bind (false, 0, null), status 1 shows the server msg as an
                // error, and status 2 is a bind with a reward; any other value shows nothing.
                if (status == 0) {
                    view.showBindSuccess(false, 0, null);
                } else if (status == 1) {
                    view.showBindError(msg);
                } else if (status == 2) {
                    // With no payload the reward still counts as success, reported as
                    // showBindSuccess(true, 0, null).
                    int rewardDays = 0;
                    String shareUrl = null;
                    if (entity != null) {
                        EduReward payload = entity.getPayload();
                        if (payload != null) {
                            rewardDays = payload.getReward_days();
                            shareUrl = payload.getShare_url();
                        }
                    }
                    view.showBindSuccess(true, rewardDays, shareUrl);

                }
            }
        };
        // Must be registered before the request starts so that status 2 is routed to onSuccess.
        callback.setStatusCodes(statusCodes);
        EmailUserApi.bindEmail(email, verifyCode, callback);
    }

    @Override
    public void sendVerifyCode(Context context) {
        if (ClickUtils.isClickWithin(1000)) {
            return;
        }
        // The address comes from the view, not from a parameter, so it reflects what is typed at
        // the time of the tap.
        String email = view.getEmailAddress();
        if (!RegexUtils.isEmail(email)) {
            view.showMessage(BaseApplication.getInstance().getString(R.string.mailbox_format_error), 2000);
            return;
        }
        // Clears any earlier error text before the new request.
        view.showErrorMessage("");
        EmailUserApi.sendEmailCode(email, new ResultCallback<BaseEntity<Object>>(context, true, false) {
            @Override
            public void onRequestFinished(BaseEntity<Object> entity) {
                super.onRequestFinished(entity);
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                // A null entity or empty msg falls back to the generic network error string;
                // otherwise the server msg is shown.
                if (entity == null || TextUtils.isEmpty(entity.getMsg())) {
                    view.showSendFailure(BaseApplication.getInstance().getResources().getString(R.string.network_appear_error));
                    return;
                }
                view.showSendFailure(entity.getMsg());
            }

            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                // The server msg is passed through unchanged as the success text.
                view.showSendSuccess(entity.getMsg());
            }
        });
    }

}
