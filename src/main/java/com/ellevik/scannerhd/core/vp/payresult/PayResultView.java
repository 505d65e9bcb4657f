/*
 * Result-screen view: supplies its host activity and receives the three order labels as text.
 */
package com.ellevik.scannerhd.core.vp.payresult;

import android.app.Activity;

import mvp.View2;

interface PayResultView extends View2<PayResultPresenter> {
    Activity hostActivity();

    void setPayType(String str);

    void setPrice(String str);

    void setServiceName(String str);
}
