package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a confirmed login code: the user, its token and the nikipool reward given.
 */
public class CodeValidationResponse {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("nikipoolReward")
    private int nikipoolReward;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getNikipoolReward() {
        return nikipoolReward;
    }
}
