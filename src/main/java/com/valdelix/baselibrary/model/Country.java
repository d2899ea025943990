/*
 * Immutable pair of an ISO country code and a display name, fixed at construction; LocationUtils
 * builds one from a Geocoder Address.
 */
package com.valdelix.baselibrary.model;

/**
 * A country: its ISO code (id) and its name.
 */
public class Country {
    private final String id;
    private final String name;

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
