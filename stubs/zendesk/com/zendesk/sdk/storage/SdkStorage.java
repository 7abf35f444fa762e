/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

/**
 * Hands out the SDK's stores.
 */
public class SdkStorage {

    /**
     * A store of the user's data, cleared when the user changes.
     */
    public interface UserStorage {

        void clearUserData();

        String getCacheKey();
    }

    public static IdentityStorage identityStorage(Context context) {
        return new IdentityStorage(context);
    }

    public static SdkSettingsStorage settingsStorage(Context context) {
        return new SdkSettingsStorage(context);
    }
}
