/*
 * Holds one image's url, title, description and a contentsId as Gson binds them from JSON. There
 * is no logic beyond getters and setters.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("imageTitle")
    private String imageTitle;
    @SerializedName("imageDescription")
    private String imageDescription;
    /**
     * A float like the other model ids here, so a contentsId above 16,777,216 may not come back
     * exact.
     */
    @SerializedName("contentsId")
    private float contentsId;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public float getContentsId() {
        return contentsId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public void setContentsId(float contentsId) {
        this.contentsId = contentsId;
    }

}
