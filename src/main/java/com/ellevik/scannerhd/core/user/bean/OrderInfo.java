/*
 * Keeps the order details shown when payment finishes: order id, service name, pay-type text, an
 * already formatted price, and a pay signature that is set separately. The static
 * getPayTypeInfoResByPayType picks a string resource for the pay type from the current payment
 * mode and does not depend on any instance.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.R;

import java.io.Serializable;

import app.payment2.ModeUtils;

/**
 * @desc : 主要用于记录用户创建订单后，支付结束时，需要展示的订单内容
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = -7406402972405791702L;
    //系统订单号
    private String order_id;
    //服务名
    private String server_name;
    //支付类型
    private String pay_type_string;
    //需要支付的金额（处理过的）
    private String price;

    public OrderInfo(String order_id, String server_name, String pay_type_string, String price) {
        this.order_id = order_id;
        this.server_name = server_name;
        this.pay_type_string = pay_type_string;
        this.price = price;
    }

    /**
     * This constructor leaves every field null, for deserializers or for callers that fill the
     * object through setters.
     */
    public OrderInfo() {

    }

    /**
     * The four-argument constructor does not set this field; only setPay_sign fills it.
     */
    private String pay_sign;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_sign() {
        return pay_sign;
    }

    public String getPay_type_string() {
        return pay_type_string;
    }

    public String getPrice() {
        return price;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_sign(String pay_sign) {
        this.pay_sign = pay_sign;
    }

    public void setPay_type_string(String pay_type) {
        this.pay_type_string = pay_type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    //根据当前支付模式返回支付类型文案资源
    public static int getPayTypeInfoResByPayType() {
        // Mode 2 returns pay_result_pay_type_google; mode 3 and every other mode return
        // pay_type_alipay.
        if (ModeUtils.getMode() == 2)
            return R.string.pay_result_pay_type_google;
        else if (ModeUtils.getMode() == 3)
            return R.string.pay_type_alipay;
        return R.string.pay_type_alipay;
    }

    /**
     * toString leaves out pay_sign, so the text it builds never includes the signature.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "order_id='" + order_id + '\'' +
                ", server_name='" + server_name + '\'' +
                ", pay_type_string='" + pay_type_string + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
