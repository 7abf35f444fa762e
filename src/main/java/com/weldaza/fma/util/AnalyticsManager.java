package com.weldaza.fma.util;

/**
 * Keeps who is using the app, for the analytics events that carry it.
 */
public class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private long userID;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }
}
