/*
 * Turns the string key-value data of a pushed message into a typed CloudMessage. getCloudMessage
 * looks up each value in the map by one of the key constants, parses the numeric ones and stores
 * them through the setters. The getters then expose the result, and the getters and setters cover
 * more fields than the parser fills.
 */
package com.ixbeza.nikipoo.model;

import java.io.Serializable;
import java.util.HashMap;

public class CloudMessage implements Serializable {
    /**
     * Keys into the data map handed to getCloudMessage. Where the matching field is numeric, the
     * key's value must be a decimal string.
     */
    public static final String ACTION = "action";
    public static final String URL = "url";
    public static final String DISPLAY_TYPE = "display_type";
    public static final String DISPLAY_TITLE = "display_title";
    public static final String DISPLAY_IMAGE = "display_image";
    public static final String DISPLAY_TEXT = "display_text";
    public static final String FULL_TEXT = "full_text";
    public static final String CLOUD_MESSAGE_ID = "cloud_message_id";
    public static final String EXPIRATION_TIME = "expiration_time";
    public static final String WHICH_BUTTON = "which_button";
    public static final String WHICH_ITEM = "which_item";
    public static final String CHAMPION_ID = "champion_id";
    public static final String CONTENT_ID = "content_id";
    public static final String CANCELLED_MESSAGE_ID = "cancelled_message_id";
    public static final String DISCOUNT_GUIDE_VISIBILITY = "discount_guide_visibility";
    public static final String SHOW_CREATIVITY = "show_creativity";

    private int id;
    private int championId;
    /**
     * getCloudMessage never sets this field or row, so on a parsed message both stay 0 until their
     * setters are called.
     */
    private long cancelledNotificationId;
    private int contentId;
    /**
     * Held as a long and parsed with Long.valueOf, so a value past 2,147,483,647, such as
     * 1700000000000, fits where an int would not.
     */
    private long expirationTime;
    private int row;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getCancelledNotificationId() {
        return cancelledNotificationId;
    }

    public void setCancelledNotificationId(long cancelledNotificationId) {
        this.cancelledNotificationId = cancelledNotificationId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int displayType;

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    private String displayTitle;

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    private String displayImage;

    public String getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(String displayImage) {
        this.displayImage = displayImage;
    }

    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String fullText;

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    private int whichButton;

    public int getWhichButton() {
        return whichButton;
    }

    public void setWhichButton(int whichButton) {
        this.whichButton = whichButton;
    }

    private int whichItem;

    public int getWhichItem() {
        return whichItem;
    }

    public void setWhichItem(int whichItem) {
        this.whichItem = whichItem;
    }

    public int getChampionId() {
        return championId;
    }

    public void setChampionId(int championId) {
        this.championId = championId;
    }

    /**
     * Parsing is all or nothing. Every numeric key must be present and parse: cloud message id,
     * expiration time, display type, action, which button, which item, champion id and content id.
     * Otherwise valueOf throws, the stack trace is printed and null is returned, so callers must
     * check for null. For example, CLOUD_MESSAGE_ID "42" parses, but "2147483648" or a missing
     * entry makes Integer.valueOf throw and the whole result null.
     */
    public static CloudMessage getCloudMessage(HashMap<String, String> data) {
        try {
            CloudMessage cloudMessage = new CloudMessage();
            cloudMessage.setId(Integer.valueOf(data.get(CLOUD_MESSAGE_ID)));
            cloudMessage.setExpirationTime(Long.valueOf(data.get(EXPIRATION_TIME)));
            cloudMessage.setDisplayType(Integer.valueOf(data.get(DISPLAY_TYPE)));
            // String values are taken as they are, with no check. An absent display title, text,
            // image, url or full text is simply left null.
            cloudMessage.setDisplayTitle(data.get(DISPLAY_TITLE));
            cloudMessage.setDisplayText(data.get(DISPLAY_TEXT));
            cloudMessage.setDisplayImage(data.get(DISPLAY_IMAGE));
            cloudMessage.setAction(Integer.valueOf(data.get(ACTION)));
            cloudMessage.setUrl(data.get(URL));
            cloudMessage.setFullText(data.get(FULL_TEXT));
            cloudMessage.setWhichButton(Integer.valueOf(data.get(WHICH_BUTTON)));
            cloudMessage.setWhichItem(Integer.valueOf(data.get(WHICH_ITEM)));
            cloudMessage.setChampionId(Integer.valueOf(data.get(CHAMPION_ID)));
            cloudMessage.setContentId(Integer.valueOf(data.get(CONTENT_ID)));
            return cloudMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
