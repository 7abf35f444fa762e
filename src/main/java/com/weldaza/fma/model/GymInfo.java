/*
 * Groups the studio's contact, settings and tabs as the booking server describes them;
 * CredentialsManager keeps it as JSON in its preferences.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * What the booking server says about the studio.
 */
public class GymInfo {

    private Contact contact;
    private GymSettings settings;
    private List<MBOTab> tabs;

    public GymInfo(Contact contact, GymSettings settings, List<MBOTab> tabs) {
        this.contact = contact;
        this.settings = settings;
        this.tabs = tabs;
    }

    public Contact getContact() {
        return contact;
    }

    public GymSettings getSettings() {
        return settings;
    }

    public List<MBOTab> getTabs() {
        return tabs;
    }

    public String getName() {
        // Gives null when there is no contact, so callers must handle a null name.
        return contact != null ? contact.getTitle() : null;
    }
}
