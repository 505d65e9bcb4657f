/*
 * Carries four strings for a purchase to verify (order id, product id, token and transaction id)
 * as a plain bean with getters and setters and no checks, so each field stays null until it is
 * set.
 */
package com.ellevik.scannerhd.core.user.bean;

public class VerifyOrderInfo {

    private String order_id;
    private String product_id;
    private String token;
    private String trans_id;

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getToken() {
        return token;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }
}
