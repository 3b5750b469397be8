/*
 * Holds one subscription plan as Gson parses it from JSON. Server keys such as marketCode, amount
 * and backgroundImageUrl map onto differently named fields, and a nested Discount may come with
 * the plan. The class is Serializable, and field access through getters and setters is all it
 * does.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionPlan implements Serializable {
    @SerializedName("id")
    private int id;
    /**
     * Read from the key "marketCode" and exposed through getSku and setSku.
     */
    @SerializedName("marketCode")
    private String sku;
    /**
     * Read from "amount" into a long, so amounts above 2,147,483,647 still parse.
     */
    @SerializedName("amount")
    private long price;

    /**
     * Has no annotation, so Gson fills it from a nested "discount" object when one is present and
     * leaves it null otherwise. Callers need a null check.
     */
    private Discount discount;

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("backgroundImageUrl")
    private String backgroundImage;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    @SerializedName("iconUrl")
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @SerializedName("validationDays")
    private int validationDays;

    public int getValidationDays() {
        return validationDays;
    }

    public void setValidationDays(int validationDays) {
        this.validationDays = validationDays;
    }

    /**
     * Bound to the key "nikipoolCount", which differs from the field and accessor name. Renaming
     * the annotation breaks the mapping.
     */
    @SerializedName("nikipoolCount")
    private int nikipooCount;

    public int getNikipooCount() {
        return nikipooCount;
    }

    public void setNikipooCount(int nikipooCount) {
        this.nikipooCount = nikipooCount;
    }

    @SerializedName("chanceCount")
    private int chanceCount;

    public int getChanceCount() {
        return chanceCount;
    }

    public void setChanceCount(int chanceCount) {
        this.chanceCount = chanceCount;
    }

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
