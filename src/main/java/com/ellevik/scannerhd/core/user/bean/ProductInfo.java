/*
 * Describes one purchasable product: id, name, unit, current and original price, discount flag and
 * deadline, type and dest text, plus a local isNew flag. The string constants name known product
 * ids, and two float constants give fixed prices for the audio one-month and half-year products.
 * getPriceWithUnit builds the display price from unit and current_price.
 */
package com.ellevik.scannerhd.core.user.bean;

import java.util.Locale;

public class ProductInfo {
    private String product_id;
    private String unit;
    private String product_name;
    /**
     * Prices are floats, so values such as 29.9 are stored approximately; display rounding happens
     * in getPriceWithUnit.
     */
    private float current_price;
    private float origin_price;
    private int is_discount;
    private long discount_deadline;
    private int type;
    private String dest;

    private static final String PRICE_UNIT_RMB = "RMB";
    public static final String PRICE_UNIT_CHAR = "¥";
    public static final String PRODUCT_MONTHLY = "monthly";
    public static final String PRODUCT_YEARLY = "yearly";
    //VIP用户月度权益产品
    public static final String PRODUCT_VIP_MONTHLY = "vip_monthly";

    public static final String PRODUCT_AUDIO_TRIAL = "audio_trial";
    public static final String PRODUCT_AUDIO_ONE_MONTH = "audio_one_month";
    public static final String PRODUCT_AUDIO_HALF_YEAR = "audio_half_year";

    public static final String PRODUCT_3_YEARLY_149 = "three_year_1";
    public static final String PRODUCT_3_YEARLY_169 = "three_year_2";
    public static final String PRODUCT_3_YEARLY_119 = "three_year_3";
    public static final String PRODUCT_3_YEARLY_59 = "three_year_4";

    public static final int NOT_DISCOUNT = 0;
    public static final int IN_DISCOUNT = 1;

    /**
     * This local flag defaults to false, and in this class only setNew changes it.
     */
    private boolean isNew;

    /**
     * Fixed prices for the two audio products, stored as floats; 30.00f and 88.00f are exact in
     * float.
     */
    public static final float PRODUCT_AUDIO_ONE_MONTH_PRICE = 30.00f;
    public static final float PRODUCT_AUDIO_HALF_YEAR_PRICE = 88.00f;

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

    public String getPriceWithUnit() {
        //价格取整后拼接单位
        return unit + String.format(Locale.CHINA, "%.0f", current_price);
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

    public boolean isNew() {
        return isNew;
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

    public void setNew(boolean aNew) {
        isNew = aNew;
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
