/*
 * Holds the result of checking a discount code, as parsed by Gson. It records whether the code is
 * valid and the reduction as a percent (reductionPercent) and as a fixed value (reductionValue).
 * discountCode has no annotation, so Gson binds it to the key "discountCode".
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Discount {

    private String discountCode;

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    @SerializedName("isValid")
    private boolean isValid;

    /**
     * Returns false when the JSON leaves isValid out, since the field keeps its default.
     */
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @SerializedName("reductionPercent")
    private int percentDiscount;

    public int getPercentDiscount() {
        return percentDiscount;
    }

    public void setPercentDiscount(int percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    @SerializedName("reductionValue")
    private int fixDiscount;

    public int getFixDiscount() {
        return fixDiscount;
    }

    public void setFixDiscount(int fixDiscount) {
        this.fixDiscount = fixDiscount;
    }
}
