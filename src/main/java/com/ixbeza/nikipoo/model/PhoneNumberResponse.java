package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a phone number sent for login: the user, its token and the confirmation code.
 */
public class PhoneNumberResponse {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("confirmationCode")
    private String confirmationCode;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }
}
