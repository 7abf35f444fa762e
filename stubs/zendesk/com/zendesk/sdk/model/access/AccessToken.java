/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.access;

import com.google.gson.annotations.SerializedName;

public class AccessToken {

    @SerializedName("access_token")
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
