/*
 * Plain holder for a province's id and name, set only through its setters; only the name can be
 * read back.
 */
package com.ixbeza.nikipoo.model;

/**
 * A province read from assets/places/Provinces.csv.
 */
public class Province {

    private String id;

    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
