/*
 * View contract for the change-phone page: messages, the sent-code step, the phone-changed step
 * and the host activity.
 */
package com.ellevik.scannerhd.cloud.changephone;

import android.app.Activity;

import mvp.View2;

interface ChangePhoneView extends View2<ChangePhonePresenter> {

    Activity getHostActivity();

    void onPhoneChanged() ;

    void showMessage(String memo);

    void onCodeSent(String code, String message);
}
