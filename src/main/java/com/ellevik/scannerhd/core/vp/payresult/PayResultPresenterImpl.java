/*
 * Drives the payment result screen from one OrderInfo. start copies price, pay type and service
 * name into the view. openHelp opens a feedback page in BrowserActivity. onFinish closes the
 * screen and broadcasts that the payment is complete.
 */
package com.ellevik.scannerhd.core.vp.payresult;

import com.ellevik.scannerhd.core.user.bean.OrderInfo;

import config.url.ApiUrls;
import app.state.PaymentCompleteEvent;
import mvp.BasePresenter;
import app.file.FragmentUtils;
import app.user.UuidUtils;
import org.greenrobot.eventbus.EventBus;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

public class PayResultPresenterImpl extends BasePresenter<PayResultView> implements PayResultPresenter {
    OrderInfo orderInfo;

    private void openHelpUrl() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ApiUrls.getFeedbackUrl(view.hostActivity()));
        // The device uuid goes in the query string, so a feedback URL U becomes U?uuid= followed
        // by the uuid.
        stringBuffer.append("?uuid=");
        stringBuffer.append(UuidUtils.getUuid());
        openWebPage("", stringBuffer.toString());
    }

    private void openWebPage(String str, String str2) {
        BrowserActivity.launch(view.hostActivity(), str, str2);
    }

    @Override
    public void onFinish() {
        view.hostActivity().finish();
        // Posted on the default EventBus after finishing, so subscribers to PaymentCompleteEvent
        // learn the payment flow has ended.
        EventBus.getDefault().post(new PaymentCompleteEvent());
    }

    @Override
    public void openHelp() {
        openHelpUrl();
    }

    public PayResultPresenterImpl(PayResultView payResultView, OrderInfo orderInfo2) {
        super(payResultView);
        orderInfo = orderInfo2;
    }

    @Override
    public void start() {
        super.start();
        // With no order, the labels keep whatever the layout shows.
        if (orderInfo != null) {
            view.setPrice(orderInfo.getPrice());
            view.setPayType(orderInfo.getPay_type_string());
            view.setServiceName(orderInfo.getServer_name());
        }
    }
}
