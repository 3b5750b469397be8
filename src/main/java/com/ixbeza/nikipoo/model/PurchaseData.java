/*
 * Collects the sku, order id and purchase token of one market purchase through setters; the class
 * itself offers no getter for them.
 */
package com.ixbeza.nikipoo.model;

/**
 * A purchase reported by the market.
 */
public class PurchaseData {

    private String sku;

    private String orderId;

    private String purchaseToken;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
