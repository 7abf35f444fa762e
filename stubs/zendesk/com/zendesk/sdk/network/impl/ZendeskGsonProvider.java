/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;

public enum ZendeskGsonProvider {
    INSTANCE;

    private final Gson gson = new Gson();

    public Gson getZendeskGson() {
        return gson;
    }
}
