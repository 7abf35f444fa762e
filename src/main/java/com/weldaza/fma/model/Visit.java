package com.weldaza.fma.model;

/**
 * A client's visit to a class at the studio, as a geofence alarm carries it.
 */
public class Visit {

    private int id;
    private String className;
    private String locationName;

    public int getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public String getLocationName() {
        return locationName;
    }
}
