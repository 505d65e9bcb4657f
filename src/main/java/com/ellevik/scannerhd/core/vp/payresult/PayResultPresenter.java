/*
 * Result-screen presenter actions: finishing the flow and opening the help page.
 */
package com.ellevik.scannerhd.core.vp.payresult;

import mvp.Presenter;

interface PayResultPresenter extends Presenter<PayResultView> {
    void onFinish();

    void openHelp();
}
