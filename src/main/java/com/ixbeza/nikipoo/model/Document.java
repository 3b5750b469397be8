/*
 * Holds the contentsId and size keys of a document item as Gson binds them, both as floats, with
 * no logic beyond getters and setters.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Document {

    @SerializedName("contentsId")
    private float contentsId;
    @SerializedName("size")
    private float size;

    public float getContentsId() {
        return contentsId;
    }

    public float getSize() {
        return size;
    }


    public void setContentsId(float contentsId) {
        this.contentsId = contentsId;
    }

    public void setSize(float size) {
        this.size = size;
    }

}
