/*
 * Holds a music item's contents id, singer, size and duration as Gson binds them from JSON, stored
 * through getters and setters as received.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Music {

    @SerializedName("contentsId")
    private float contentsId;
    @SerializedName("singer")
    private String singer;
    @SerializedName("size")
    private float size;
    /**
     * A float with no unit fixed here. An absent key leaves 0.0, which can't be told apart from a
     * real zero.
     */
    @SerializedName("duration")
    private float duration;

    public float getContentsId() {
        return contentsId;
    }

    public String getSinger() {
        return singer;
    }

    public float getSize() {
        return size;
    }

    public float getDuration() {
        return duration;
    }

    public void setContentsId(float contentsId) {
        this.contentsId = contentsId;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

}
