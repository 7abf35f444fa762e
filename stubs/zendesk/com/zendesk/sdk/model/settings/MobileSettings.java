/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.settings;

/**
 * The help desk account the SDK was set up for.
 */
public class MobileSettings {

    private final String zendeskUrl;
    private final String applicationId;
    private final String oauthClientId;

    public MobileSettings(String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
