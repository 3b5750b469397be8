/*
 * Holds one video's metadata as parsed by Gson, with plain getters and setters and no other logic.
 * Gson maps JSON keys to fields through the annotations, so accessor names, such as getFcontentsId
 * for the contentsId field, play no part in parsing.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Video {

    /**
     * The JSON key is "fcontentsId" while the field is contentsId; renaming the field keeps
     * parsing working, changing the annotation does not.
     */
    @SerializedName("fcontentsId")
    private float contentsId;

    @SerializedName("duration")
    private float duration;

    @SerializedName("size")
    private float size;

    @SerializedName("teaserUrl")
    private String teaserUrl;

    @SerializedName("hasSubtitle")
    private boolean hasSubtitle;

    @SerializedName("isLink")
    private boolean isLink;

    /**
     * Season, episode and the numeric ids are floats, so a whole JSON number such as 3 arrives as
     * 3.0f.
     */
    @SerializedName("season")
    private float season;

    @SerializedName("episode")
    private float episode;

    @SerializedName("subtitleLanguageId")
    private float subtitleLanguageId;

    @SerializedName("subtitleLanguage")
    private String subtitleLanguage;

    public float getFcontentsId() {
        return contentsId;
    }

    public float getDuration() {
        return duration;
    }

    public float getSize() {
        return size;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public boolean getHasSubtitle() {
        return hasSubtitle;
    }

    public boolean getIsLink() {
        return isLink;
    }

    public float getSeason() {
        return season;
    }

    public float getEpisode() {
        return episode;
    }

    public float getSubtitleLanguageId() {
        return subtitleLanguageId;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setFcontentsId(float contentsId) {
        this.contentsId = contentsId;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setTeaserUrl(String teaserUrl) {
        this.teaserUrl = teaserUrl;
    }

    public void setHasSubtitle(boolean hasSubtitle) {
        this.hasSubtitle = hasSubtitle;
    }

    /**
     * The parameter is named link but sets the isLink field, which getIsLink reads back.
     */
    public void setIsLink(boolean link) {
        isLink = link;
    }

    public void setSeason(float season) {
        this.season = season;
    }

    public void setEpisode(float episode) {
        this.episode = episode;
    }

    public void setSubtitleLanguageId(float subtitleLanguageId) {
        this.subtitleLanguageId = subtitleLanguageId;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }
}
