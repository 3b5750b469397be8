/*
 * Holds one city's id, name and the id of its province. It is filled through its setters, as the
 * fields have no serialized names.
 */
package com.ixbeza.nikipoo.model;

/**
 * A city read from assets/places/Cities.csv.
 */
public class City {

    private String id;

    private String name;

    /**
     * Links the city to a province by id.
     */
    private String provinceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
