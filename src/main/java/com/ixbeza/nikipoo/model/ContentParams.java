/*
 * Builds the JSON request body for a content query. getContentsInfoParams copies its int arguments
 * into a fresh ContentParams and lets Gson turn that object into a JsonObject, whose keys are the
 * field names. It then adds tagsExclude beside those keys. The getters and setters also let the
 * object be filled field by field.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ContentParams {
    /**
     * Starts as an empty list, so an object filled by hand serializes "tags": [].
     * getContentsInfoParams replaces this list and may set it to null.
     */
    private ArrayList<Integer> tags = new ArrayList<>();
    private String title;
    /**
     * Every int argument becomes a float in these fields, so Gson writes championId 5 as 5.0 in
     * the body.
     */
    private float championId;
    private float contentTypeId;
    private float contentTypeDetailId;
    private float languageId;
    private float featured;
    private float orderBy;
    private float orderByDirection;
    private float page;
    private float pageSize;

    public ArrayList<Integer> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public float getChampionId() {
        return championId;
    }

    public float getContentTypeId() {
        return contentTypeId;
    }

    public float getContentTypeDetailId() {
        return contentTypeDetailId;
    }

    public float getLanguageId() {
        return languageId;
    }

    public float getFeatured() {
        return featured;
    }

    public float getOrderBy() {
        return orderBy;
    }

    public float getOrderByDirection() {
        return orderByDirection;
    }

    public float getPage() {
        return page;
    }

    public float getPageSize() {
        return pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChampionId(float championId) {
        this.championId = championId;
    }

    public void setContentTypeId(float contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public void setContentTypeDetailId(float contentTypeDetailId) {
        this.contentTypeDetailId = contentTypeDetailId;
    }

    public void setLanguageId(float languageId) {
        this.languageId = languageId;
    }

    public void setFeatured(float featured) {
        this.featured = featured;
    }

    public void setOrderBy(float orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderByDirection(float orderByDirection) {
        this.orderByDirection = orderByDirection;
    }

    public void setPage(float page) {
        this.page = page;
    }

    public void setPageSize(float pageSize) {
        this.pageSize = pageSize;
    }

    public void setTags(ArrayList<Integer> tags) {
        this.tags = tags;
    }

    /**
     * The body of a content request: these filters, with tagsInclude as the tags, and tagsExclude
     * beside them. A null tag array is left out.
     */
    public static JsonObject getContentsInfoParams(String title, int championId, int contentTypeId, int contentTypeDetailId,
                                                   int languageId, int featured, int orderBy, int orderByDirection,
                                                   int[] tagsInclude, int[] tagsExclude, int page, int pageSize) {
        ContentParams params = new ContentParams();
        params.setTitle(title);
        params.setChampionId(championId);
        params.setContentTypeId(contentTypeId);
        params.setContentTypeDetailId(contentTypeDetailId);
        params.setLanguageId(languageId);
        params.setFeatured(featured);
        params.setOrderBy(orderBy);
        params.setOrderByDirection(orderByDirection);
        // tagsInclude goes out under the key "tags". When it is null the field is null, and Gson,
        // which skips null fields by default, leaves the key out; a null title is left out the
        // same way.
        params.setTags(toList(tagsInclude));
        params.setPage(page);
        params.setPageSize(pageSize);
        Gson gson = new Gson();
        // Serializing the object first and then adding to the tree lets tagsExclude appear in the
        // body without being a field of this type.
        JsonObject body = gson.toJsonTree(params).getAsJsonObject();
        if (tagsExclude != null) body.add("tagsExclude", gson.toJsonTree(toList(tagsExclude)));
        return body;
    }

    /**
     * Boxes each int in order, so {3, 7} becomes [3, 7]. An empty array gives an empty list, which
     * serializes as [], while null stays null so the caller can leave the key out.
     */
    private static ArrayList<Integer> toList(int[] values) {
        if (values == null) return null;
        ArrayList<Integer> list = new ArrayList<>();
        for (int value : values) list.add(value);
        return list;
    }
}
