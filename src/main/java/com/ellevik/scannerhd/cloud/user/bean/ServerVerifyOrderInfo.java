/*
 * One server-side verification result for an order: transaction id, order id, original transaction
 * id and an int status. ServerVerifyOrderInfoList reads verify_status == 0 as success.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

/**
 * 服务端校验产品最终校验结果
 */
public class ServerVerifyOrderInfo extends BaseRequestProguardEntity {
	private String trans_id;
	private String order_id;
	/**
	 * This is a primitive int, so an entry whose status was never set reads as 0, and the list
	 * checks treat it as a success.
	 */
	private int verify_status;
	private String org_trans_id;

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
