/*
 * Holds the order id, product id, token and transaction id used for verification, all as plain
 * strings. There is no constructor with arguments, so each value is set through its own setter,
 * and any field never set stays null.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

/**
 * 校验 google 订单使用的 验证信息
 */
public class VerifyOrderInfo extends BaseRequestProguardEntity {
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
