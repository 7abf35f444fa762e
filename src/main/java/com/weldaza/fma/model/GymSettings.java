/*
 * Holds the studio's feedback address and two switches: whether the schedule filter is hidden and
 * whether geofencing is on.
 */
package com.weldaza.fma.model;

/**
 * What the studio turned on or off for its app.
 */
public class GymSettings {

    private String feedbackEmail;
    private boolean hideScheduleFilter;
    private boolean geofenceEnabled;

    public GymSettings(String feedbackEmail, boolean hideScheduleFilter, boolean geofenceEnabled) {
        this.feedbackEmail = feedbackEmail;
        this.hideScheduleFilter = hideScheduleFilter;
        this.geofenceEnabled = geofenceEnabled;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public boolean getHideScheduleFilter() {
        return hideScheduleFilter;
    }

    /**
     * CredentialsManager reads this for isGeofenceServerEnabled, which is false while no studio
     * info is loaded.
     */
    public boolean isGeofenceEnabled() {
        return geofenceEnabled;
    }
}
