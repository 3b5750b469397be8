/*
 * Holds one support contact's id, title, value and picture, all filled through setters. The id can
 * be set, but no getter reads it back.
 */
package com.ixbeza.nikipoo.model;

/**
 * A way to contact the app's support.
 */
public class Contact {

    private String id;

    private String title;

    private String value;

    private String pic;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
