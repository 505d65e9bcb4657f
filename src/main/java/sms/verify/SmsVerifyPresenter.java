/*
 * Drives the SMS verification screen. start shows an intro only when the constructor flag asks for
 * it. sendVerifyCode clears the old error, requests a code through PhoneCodeRequest and sends each
 * callback outcome to the view. Each view update inside the callbacks is guarded by isViewAttached
 * because the response can arrive after the view has gone, and each outcome calls showLoading
 * before it reports.
 */
package sms.verify;

import android.text.TextUtils;

import app.net.ResultCallback;
import app.phone.PhoneCodeRequest;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import mvp.BasePresenter;

public class SmsVerifyPresenter extends BasePresenter<SmsVerifyView> implements SmsVerifyContract {
	private boolean mDisplayIntroWhenStart;

	public SmsVerifyPresenter(SmsVerifyView view, boolean displayIntroWhenStart) {
		super(view);
		mDisplayIntroWhenStart = displayIntroWhenStart;
	}

	@Override
	public void openBrowser(String url) {
		BrowserActivity.launch(view.getHostActivity(), "", url);
	}

	@Override
	public void start() {
		super.start();
		if (mDisplayIntroWhenStart) {
			view.displayIntro();
		}
	}

	@Override
	public void sendVerifyCode(String countryCode, String transactId, String phone) {
		// Clears any error left from an earlier attempt before the new request.
		view.showErrorMessage("");
		PhoneCodeRequest.sendPhoneCode(transactId, phone, countryCode, false, new ResultCallback<BaseEntity<CodeInfo>>(view.getHostActivity(), false, true, true) {
			@Override
			public void onSessionExpired() {
				super.onSessionExpired();
				if (isViewAttached()) {
					view.showLoading();
					view.showSendError();
				}
			}

			@Override
			public void onRequestFinished(BaseEntity<CodeInfo> result) {
				super.onRequestFinished(result);

				if (isViewAttached()) {
					view.showLoading();
					// A null result or an empty message falls back to the generic network error
					// string.
					if (result == null || TextUtils.isEmpty(result.getMsg())) {
						view.showError(BaseApplication.getInstance().getResources().getString(R.string.network_appear_error));
					} else {
						view.showError(result.getMsg());
					}
				}
			}

			@Override
			public void onSuccess(BaseEntity<CodeInfo> result) {
				super.onSuccess(result);

				// Status 2000119 shows the str_sms_frequently message instead of a code; any other
				// status reaching onSuccess reads the code from the payload.
				if (result.getStatus() == 2000119) {
					if (isViewAttached()) {
						view.showLoading();
						view.showError(BaseApplication.getInstance().getResources().getString(R.string.str_sms_frequently));
					}
				} else {
					CodeInfo info = result.getPayload();
					if (isViewAttached()) {
						view.showLoading();
						view.showCode(info.getCode(), result.getMsg());
					}
				}
			}
		});
	}
}
