/*
 * Order details returned when an order is placed: order id, service name, payment type label,
 * price and payment signature, all stored as strings. The static getPayTypeInfoResByPayType reads
 * the payment type from PayTypeUtil rather than from any instance, so it can be called without an
 * order.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

import pc.PayTypeUtil;

/**
 * 下单返回的 会员信息
 */
public class OrderInfo extends BaseRequestProguardEntity implements Serializable {
	private static final long serialVersionUID = -7406402972405791702L;
	private String order_id;
	private String server_name;
	private String pay_type_string;
	private String price;
	private String pay_sign;

	public OrderInfo() {

	}

	/**
	 * When PayTypeUtil.getPayType() returns 2, this gives R.string.pay_result_pay_type_google.
	 * Both remaining branches give R.string.pay_type_alipay, so 3, 1 or any other value yields
	 * that resource. getPayType is called up to twice, once per comparison.
	 */
	public static int getPayTypeInfoResByPayType() {
		return PayTypeUtil.getPayType() == 2 ?
			R.string.pay_result_pay_type_google : PayTypeUtil.getPayType() == 3 ?
			R.string.pay_type_alipay : R.string.pay_type_alipay;
	}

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

	public void setPay_type_string(String pay_type_string) {
		this.pay_type_string = pay_type_string;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	/**
	 * Prints four of the five fields. pay_sign is left out, so logging an instance does not expose
	 * the signature.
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

	/**
	 * Sets four fields; pay_sign stays null until setPay_sign is called.
	 */
	public OrderInfo(String order_id, String server_name, String pay_type_string, String price) {
		this.order_id = order_id;
		this.server_name = server_name;
		this.pay_type_string = pay_type_string;
		this.price = price;
	}
}
