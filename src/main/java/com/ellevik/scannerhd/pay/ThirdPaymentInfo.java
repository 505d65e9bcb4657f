/*
 * Holds the details of one purchase as a serializable bean: plain fields behind getters and
 * setters that store and return values as given, with no validation, copying or defaults beyond
 * Java's own (null strings, 0, false).
 */
package com.ellevik.scannerhd.pay;

import java.io.Serializable;

public class ThirdPaymentInfo implements Serializable {

    /**
     * Fixed so that objects serialized earlier can still be deserialized after compatible field
     * changes; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = -5904177710934940137L;
    private String payTypeInfo;

    private String skuId;

    private String purchaseToken;

    private String orderId;

    /**
     * Kept as text exactly as set, so no currency parsing or rounding happens here.
     */
    private String price;

    private String productDescription;

    /**
     * Stays 0 until setProductType is called.
     */
    private int productType;

    private String developerPayload;
    /**
     * Read through isAcknowledged and written through setAcknowledged; false until set.
     */
    private boolean isAcknowledged;
    private String serverOrderId;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public int getProductType() {
        return productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

}
