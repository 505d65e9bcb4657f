/*
 * Payload of a product list response: the purchasable products plus the privacy policy, terms,
 * auto-renewal and feedback texts or links shown with them, and VIP-day and pay-type values.
 * @SerializedName maps the snake_case JSON keys onto camelCase fields for Gson. The fields without
 * it keep their Java names as keys. The class has only getters and setters, with no checks.
 */
package com.ellevik.scannerhd.core.request.entity;

import com.google.gson.annotations.SerializedName;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;

import java.util.List;

public class ProductListResultPayload extends BaseRequestProguardEntity {

    /**
     * Gson leaves this null when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("product_list")
    private List<ProductInfo> productList;

    /**
     * This field has no annotation, so Gson reads the key "appName" exactly as spelled.
     */
    private String appName;

    @SerializedName("privacy_policy")
    private String privacyPolicy;

    @SerializedName("use_term")
    private String useTerm;

    @SerializedName("vip_days")
    private int vipDays;

    /**
     * payType and payment are also unannotated, so their JSON keys are "payType" and "payment".
     */
    private int payType;

    private String payment;

    @SerializedName("auto_renewal")
    private String autoRenewal;

    @SerializedName("feedback_url")
    private String feedbackUrl;

    public String getAppName() {
        return appName;
    }

    public String getAutoRenewal() {
        return autoRenewal;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayment() {
        return payment;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public List<ProductInfo> getProductList() {
        return productList;
    }

    public String getUseTerm() {
        return useTerm;
    }

    public int getVipDays() {
        return vipDays;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoRenewal(String autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setProductList(List<ProductInfo> productList) {
        this.productList = productList;
    }

    public void setUseTerm(String useTerm) {
        this.useTerm = useTerm;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }
}
