/*
 * Describes a purchasable product: id, name, type, current and original prices as floats, an int
 * discount flag with a deadline, a unit string and a dest string. getPriceWithUnit builds a
 * display price from the unit and the current price.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

/**
 * pay 的 product 信息
 */
public class ProductInfo extends BaseRequestProguardEntity {

	private static final String PRICE_UNIT_CHAR = "¥";
	private static final String PRICE_UNIT_RMB = "RMB";

	/**
	 * This discount flag is an int rather than a boolean, so callers compare it against a number.
	 */
	private int is_discount;
	private long discount_deadline;
	/**
	 * Prices are floats, so values such as 9.9 are stored approximately, and their text form
	 * follows Float.toString.
	 */
	private float current_price;
	private float origin_price;
	private int type;
	private String product_name;
	private String product_id;
	private String unit;
	private String dest;

	public float getCurrent_price() {
		return current_price;
	}

	public String getDest() {
		return dest;
	}

	public long getDiscount_deadline() {
		return discount_deadline;
	}

	public int getIs_discount() {
		return is_discount;
	}

	public float getOrigin_price() {
		return origin_price;
	}

	/**
	 * Concatenates unit with Float.toString of current_price: unit "¥" and 9.9f give "¥9.9", and
	 * 10f gives "¥10.0". If unit was never set, the result starts with "null", e.g. "null9.9".
	 */
	public String getPriceWithUnit() {
		return unit + current_price;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public int getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public void setCurrent_price(float current_price) {
		this.current_price = current_price;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setDiscount_deadline(long discount_deadline) {
		this.discount_deadline = discount_deadline;
	}

	public void setIs_discount(int is_discount) {
		this.is_discount = is_discount;
	}

	public void setOrigin_price(float origin_price) {
		this.origin_price = origin_price;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
