package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A payment started on the server: its id and, for the bank, the page to pay on.
 */
public class PaymentCodeResponse {

    @SerializedName("paymentId")
    private long paymentId;

    @SerializedName("redirectUrl")
    private String redirectUrl;

    public long getPaymentId() {
        return paymentId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
