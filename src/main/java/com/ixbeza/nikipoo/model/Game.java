/*
 * Holds a game item's contents id, developer title and size as Gson binds them from JSON, with
 * getters and setters only.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Game {

    @SerializedName("contentsId")
    private float contentsId;
    @SerializedName("developerTitle")
    private String developerTitle;
    /**
     * A float with no unit fixed here. A missing key leaves it at 0.
     */
    @SerializedName("size")
    private float size;

    public float getContentsId() {
        return contentsId;
    }

    public String getDeveloperTitle() {
        return developerTitle;
    }

    public float getSize() {
        return size;
    }

    public void setContentsId(float contentsId) {
        this.contentsId = contentsId;
    }

    public void setDeveloperTitle(String developerTitle) {
        this.developerTitle = developerTitle;
    }

    public void setSize(float size) {
        this.size = size;
    }

}
