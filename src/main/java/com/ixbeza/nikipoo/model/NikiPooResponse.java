package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer of the server: errorCode 0 is success, and response carries the
 * result.
 */
public class NikiPooResponse<T> {

    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("errorMsg")
    private String errorMsg;

    @SerializedName("response")
    private T response;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
