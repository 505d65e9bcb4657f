/*
 * Requests a verification code for the new number and reports the result to the view. Each
 * callback checks isViewAttached before it touches the view, and calls showLoading before anything
 * else it shows. An expired session goes to onPhoneChanged, a status of 2000119 shows the
 * str_sms_frequently message, and any other success hands the code to onCodeSent. A finished
 * request shows a network error for a null result, or the server message when there is one.
 */
package com.ellevik.scannerhd.cloud.changephone;

import android.text.TextUtils;

import app.net.ResultCallback;
import app.phone.PhoneCodeRequest;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;

import mvp.BasePresenter;

public class ChangePhonePresenterImpl extends BasePresenter<ChangePhoneView> implements ChangePhonePresenter {

    public ChangePhonePresenterImpl(ChangePhoneView view) {
        super(view) ;
    }

    @Override
    public void sendCode(final String phoneNumber, String countryCode) {

        // Clears any earlier error text before the new request goes out.
        view.showErrorMessage("");
        PhoneCodeRequest.sendPhoneCode(phoneNumber,
                countryCode,
                "",
                true,
                new ResultCallback<BaseEntity<CodeInfo>>(view.getHostActivity(),false,true,true) {

                    @Override
                    public void onSessionExpired() {
                        super.onSessionExpired() ;
                        if(isViewAttached())
                        {
                            view.showLoading();
                            view.onPhoneChanged();
                        }
                    }

                    @Override
                    public void onRequestFinished(BaseEntity<CodeInfo> result) {
                        super.onRequestFinished(result);

                        if(isViewAttached())
                        {
                            view.showLoading();
                            // A null result is reported with the network error string; a result
                            // with an empty message shows nothing.
                            if (result == null) {
                                view.showMessage(BaseApplication.getInstance().getResources().getString(R.string.network_appear_error));
                            } else {
                                if (!TextUtils.isEmpty(result.getMsg())){
                                    view.showMessage(result.getMsg());
                                }
                            }
                        }

                    }

                    @Override
                    public void onSuccess(BaseEntity<CodeInfo> result) {
                        super.onSuccess(result);

                        CodeInfo codeInfo = result.getPayload();
                        // 验证码发送过于频繁
                        if(result.getStatus() == 2000119)
                        {
                            if(isViewAttached()) {
                                view.showLoading();
                                view.showMessage(BaseApplication.getInstance().getResources().getString(R.string.str_sms_frequently));
                            }
                            return;
                        }
                        // Any status other than 2000119 that reaches onSuccess is treated as a
                        // sent code and forwarded with the server message.
                        if(isViewAttached()) {
                            view.showLoading();
                            view.onCodeSent(codeInfo.getCode(), result.getMsg());
                        }
                    }
                });
    }
}
