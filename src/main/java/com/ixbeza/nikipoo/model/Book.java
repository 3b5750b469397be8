/*
 * Holds the details of one book item as Gson parses them from JSON. Each field is bound to the key
 * named in its @SerializedName and read or written through a plain getter and setter. The type
 * does no validation or computing. A key missing from the JSON leaves its field at the Java
 * default of null, 0 or false.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

public class Book {

    /**
     * Gson reads this from the key "fcontentsId", not "contentsId", and the accessors keep that
     * spelling as getFcontentsId and setFcontentsId. A float holds every integer exactly only up
     * to 16,777,216, so an id of 16,777,217 reads back as 16,777,216.
     */
    @SerializedName("fcontentsId")
    private float contentsId;
    @SerializedName("author")
    private String author;
    /**
     * The JSON key is "voiceLaguage" exactly as written, and the accessors use the same spelling.
     * Changing the annotation text changes which key Gson binds.
     */
    @SerializedName("voiceLaguage")
    private String voiceLanguage;
    @SerializedName("translator")
    private String translator;
    @SerializedName("pageCount")
    private float pageCount;
    @SerializedName("publisher")
    private String publisher;
    @SerializedName("shabak")
    private String shabak;
    @SerializedName("isbn")
    private String isbn;
    /**
     * Bound to the key "isDubbed". The accessors are getIsDubbed and setIsDubbed rather than the
     * isX form.
     */
    @SerializedName("isDubbed")
    private boolean isDubbed;
    @SerializedName("narrators")
    private String narrators;
    @SerializedName("duration")
    private float duration;
    @SerializedName("size")
    private float size;
    @SerializedName("teaserUrl")
    private String teaserUrl;
    @SerializedName("hasSubtitle")
    private boolean hasSubtitle;
    /**
     * Kept apart from voiceLanguage as a number. Nothing in this type checks that the two agree.
     */
    @SerializedName("voiceLanguageId")
    private float voiceLanguageId;
    @SerializedName("isLink")
    private boolean isLink;


    public float getFcontentsId() {
        return contentsId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTranslator() {
        return translator;
    }

    public float getPageCount() {
        return pageCount;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getShabak() {
        return shabak;
    }

    public String getIsbn() {
        return isbn;
    }

    public boolean getIsDubbed() {
        return isDubbed;
    }

    public String getNarrators() {
        return narrators;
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

    public float getVoiceLanguageId() {
        return voiceLanguageId;
    }

    public boolean getIsLink() {
        return isLink;
    }

    public String getVoiceLaguage() {
        return voiceLanguage;
    }

    public void setFcontentsId(float contentsId) {
        this.contentsId = contentsId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public void setPageCount(float pageCount) {
        this.pageCount = pageCount;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setShabak(String shabak) {
        this.shabak = shabak;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setIsDubbed(boolean dubbed) {
        isDubbed = dubbed;
    }

    public void setNarrators(String narrators) {
        this.narrators = narrators;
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

    public void setVoiceLanguageId(float voiceLanguageId) {
        this.voiceLanguageId = voiceLanguageId;
    }

    public void setIsLink(boolean link) {
        isLink = link;
    }

    public void setVoiceLaguage(String voiceLaguage) {
        this.voiceLanguage = voiceLaguage;
    }

}
