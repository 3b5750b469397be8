/*
 * Holds one app's entry in the user's plus-point breakdown, filled by Gson from the JSON keys
 * named in each @SerializedName; the setters let code build or change an entry by hand, and
 * appPlus stays 0 when the key is absent.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One app in which the user earned plus points.
 */
public class PlusDetail {

    @SerializedName("appName")
    private String appName;

    @SerializedName("appIcon")
    private String appIcon;

    @SerializedName("appLink")
    private String appLink;

    @SerializedName("appPlus")
    private int appPlus;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public int getAppPlus() {
        return appPlus;
    }

    public void setAppPlus(int appPlus) {
        this.appPlus = appPlus;
    }
}
