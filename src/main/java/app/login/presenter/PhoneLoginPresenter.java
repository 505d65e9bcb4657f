/*
 * Declares the phone-login actions a screen can request: sending an SMS or voice code and logging
 * in with a received code.
 */
package app.login.presenter;

import mvp.Presenter;

public interface PhoneLoginPresenter extends Presenter<PhoneLoginView> {

    void sendSmsCode(String token, String phoneNumber, String voiceCode);

    void sendVoiceCode(String token, String phoneNum, String countryCode, boolean timeMillis);


    void loginWithCode(String token, String phoneNumber, String countryCode, String phoneVerifyCode);
}
