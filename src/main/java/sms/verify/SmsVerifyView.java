/*
 * View side of the SMS verification screen, which the presenter updates with codes, errors and the
 * intro.
 */
package sms.verify;

import android.app.Activity;

import mvp.View2;

public interface SmsVerifyView extends View2<SmsVerifyContract> {
	void showCode(String code, String summary);

	void showError(String message);

	void showSendError();

	Activity getHostActivity();

	void displayIntro();
}
