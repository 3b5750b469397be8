package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Full information on one content item.
 */
public class ContentDetail {

    @SerializedName("content")
    private Content content;

    public Content getContent() {
        return content;
    }
}
