/*
 * Result of the server's check of one payment: the order id, the original and current transaction
 * ids, and a status code. The list wrapper treats only status 0 as success. The class is a plain
 * holder with no checks.
 */
package com.ellevik.scannerhd.core.user.bean;

/**
 * @desc : 服务器支付校验的结果
 */
public class ServerVerifyOrderInfo {
    private String order_id;
    private String org_trans_id;
    private String trans_id;
    //0 表示校验成功
    private int verify_status;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrg_trans_id() {
        return org_trans_id;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrg_trans_id(String org_trans_id) {
        this.org_trans_id = org_trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public void setVerify_status(int verify_status) {
        this.verify_status = verify_status;
    }
}
