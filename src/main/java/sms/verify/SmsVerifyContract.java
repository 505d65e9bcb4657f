/*
 * Presenter contract for the SMS verification screen: it requests a code and opens a page.
 */
package sms.verify;

import mvp.Presenter;

public interface SmsVerifyContract extends Presenter<SmsVerifyView> {
	void sendVerifyCode(String scene, String phone, String code);

	void openBrowser(String url);
}
