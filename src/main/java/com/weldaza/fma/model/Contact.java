/*
 * Holds the studio's display title, website and site id as given at construction, with no setters.
 */
package com.weldaza.fma.model;

/**
 * The studio's contact details.
 */
public class Contact {

    private String title;
    private String website;
    private int siteid;

    public Contact(String title, String website, int siteid) {
        this.title = title;
        this.website = website;
        this.siteid = siteid;
    }

    /**
     * GymInfo returns this title as the studio's name.
     */
    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public int getSiteid() {
        return siteid;
    }
}
