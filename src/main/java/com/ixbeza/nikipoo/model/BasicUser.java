package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user id and access token given by registration or a token refresh.
 */
public class BasicUser {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
