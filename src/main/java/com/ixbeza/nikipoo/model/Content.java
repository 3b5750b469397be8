/*
 * Holds one content item in three roles. Gson fills it from server JSON by the serialized names,
 * Room maps it to a table, and Serializable lets it travel as an Intent extra. Keys missing from
 * the JSON leave their field at 0, false or null. Room derives the table's columns from these
 * fields, so adding, renaming or removing one changes that table's schema. Each field must stay
 * serializable for the Intent use.
 */
package com.ixbeza.nikipoo.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A content item (game, video, music, picture, app ...) as the server sends it; also the row of the
 * Content table of ContentDb, and an Intent extra.
 */
@Entity
public class Content implements Serializable {

    /**
     * With autoGenerate, a row of 0 lets Room assign the key on insert. This covers items parsed
     * from JSON that has no "row" key.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName("row")
    private int row;

    /**
     * contentId is the server's id. row is only the local table's key, so the same contentId can
     * be stored in more than one row.
     */
    @SerializedName("contentId")
    private int contentId;

    /**
     * The server sends both the name and the id of the champion, category, data type, content-type
     * detail and language. This class keeps them side by side and does not check that they agree.
     */
    @SerializedName("championName")
    private String championName;

    @SerializedName("championId")
    private int championId;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("dataType")
    private String dataType;

    @SerializedName("dataTypeId")
    private int dataTypeId;

    @SerializedName("contentTypesDetails")
    private String contentTypesDetails;

    @SerializedName("contentTypesDetailsId")
    private int contentTypesDetailsId;

    @SerializedName("contentLanguageId")
    private int contentLanguageId;

    @SerializedName("contentLanguage")
    private String contentLanguage;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    /**
     * The JSON key and the field share the name isLink, while the accessors are isLink and
     * setLink.
     */
    @SerializedName("isLink")
    private boolean isLink;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * The price and both rewards are kept as plain ints, and the server's units are left as they
     * are.
     */
    @SerializedName("price")
    private int price;

    @SerializedName("plusReward")
    private int plusReward;

    /**
     * The Java name differs from the data: JSON and the table both use "nikipoolReward", while the
     * code reads it as getNikipoolCost. A change to either name must keep both annotations.
     */
    @ColumnInfo(name = "nikipoolReward")
    @SerializedName("nikipoolReward")
    private int nikipoolCost;

    /**
     * Is the count the server sent, and the code here does not update it.
     */
    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("description")
    private String description;

    /**
     * The item has two durations, one for video and one for music. Each is 0 when its key is
     * absent.
     */
    @SerializedName("videoDuration")
    private int videoDuration;

    @SerializedName("musicDuration")
    private int musicDuration;

    @SerializedName("isFeatured")
    private boolean isFeatured;

    @SerializedName("isLandscape")
    private boolean isLandscape;

    /**
     * The tags are a single string, kept as the server sends them.
     */
    @SerializedName("tags")
    private String tags;

    /**
     * Comes from the server's answer, and setPurchased can change it locally.
     */
    @SerializedName("isPurchased")
    private boolean isPurchased;

    /**
     * Has a serialized name, so it is read from JSON like the other flags, yet setDownloaded can
     * also change it locally.
     */
    @SerializedName("isDownloaded")
    private boolean isDownloaded;

    @SerializedName("isOfflineGame")
    private boolean isOfflineGame;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getChampionName() {
        return championName;
    }

    public void setChampionName(String championName) {
        this.championName = championName;
    }

    public int getChampionId() {
        return championId;
    }

    public void setChampionId(int championId) {
        this.championId = championId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(int dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public String getContentTypesDetails() {
        return contentTypesDetails;
    }

    public void setContentTypesDetails(String contentTypesDetails) {
        this.contentTypesDetails = contentTypesDetails;
    }

    public int getContentTypesDetailsId() {
        return contentTypesDetailsId;
    }

    public void setContentTypesDetailsId(int contentTypesDetailsId) {
        this.contentTypesDetailsId = contentTypesDetailsId;
    }

    public int getContentLanguageId() {
        return contentLanguageId;
    }

    public void setContentLanguageId(int contentLanguageId) {
        this.contentLanguageId = contentLanguageId;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean isLink) {
        this.isLink = isLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPlusReward() {
        return plusReward;
    }

    public void setPlusReward(int plusReward) {
        this.plusReward = plusReward;
    }

    public int getNikipoolCost() {
        return nikipoolCost;
    }

    public void setNikipoolCost(int nikipoolCost) {
        this.nikipoolCost = nikipoolCost;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(int musicDuration) {
        this.musicDuration = musicDuration;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isOfflineGame() {
        return isOfflineGame;
    }

    public void setOfflineGame(boolean isOfflineGame) {
        this.isOfflineGame = isOfflineGame;
    }
}
