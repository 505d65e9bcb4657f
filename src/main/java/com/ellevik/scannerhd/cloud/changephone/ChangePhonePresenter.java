/*
 * Presenter contract for the change-phone page: it sends a verification code.
 */
package com.ellevik.scannerhd.cloud.changephone;

import mvp.Presenter;

interface ChangePhonePresenter extends Presenter<ChangePhoneView> {

    void sendCode(String phoneNumber, String countryCode);
}
