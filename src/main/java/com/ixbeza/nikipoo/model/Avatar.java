/*
 * Holds an avatar as Gson reads it from the avatars answer, matching the JSON keys id, name and
 * url.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * An avatar picture offered by the server.
 */
public class Avatar {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
