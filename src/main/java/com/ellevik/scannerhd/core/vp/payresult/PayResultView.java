package com.ellevik.scannerhd.core.vp.payresult;

import android.app.Activity;

import mvp.BaseView;

interface PayResultView extends BaseView<PayResultPresenter> {
    /**
     * The activity the presenter finishes and opens web pages from.
     */
    Activity hostActivity();

    void setPayType(String str);

    void setPrice(String str);

    void setServiceName(String str);
}
