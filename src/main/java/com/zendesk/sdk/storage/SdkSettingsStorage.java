package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

/**
 * Keeps the mobile settings as JSON in their own preferences file, separate from user identity
 * data.
 */
public class SdkSettingsStorage {

    private static final String LOG_TAG = SdkSettingsStorage.class.getSimpleName();

    private static final String PREFERENCES_FILE = "ZendeskConfigStorage";
    private static final String MOBILE_SETTINGS_KEY = "mobileconfiguration";

    private final SharedPreferences mSharedPreferences;

    SdkSettingsStorage(Context context) {
        // Unlike IdentityStorage, a null context is not guarded and fails here.
        mSharedPreferences = context.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * @return true, if the SDK has previously stored mobile settings on this device; otherwise
     * false. This does not mean the settings currently stored are valid, however.
     */
    public boolean hasStoredSdkSettings() {
        // Only checks that the key exists; the value may still fail to deserialise.
        return mSharedPreferences.contains(MOBILE_SETTINGS_KEY);
    }

    /**
     * @return The stored mobile settings, or null if none has been stored or they could not be read.
     */
    @Nullable
    public MobileSettings getStoredSettings() {
        MobileSettings storedSettings = null;
        // Null marks a missing key; an empty string would still be handed to Gson.
        String storedJson = mSharedPreferences.getString(MOBILE_SETTINGS_KEY, null);

        if (storedJson != null) {
            Logger.d(LOG_TAG, "Found stored settings");

            Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            try {
                storedSettings = GsonInstrumentation.fromJson(gson, storedJson, MobileSettings.class);
                Logger.d(LOG_TAG, "Successfully deserialised settings from storage");
            } catch (JsonSyntaxException ex) {
                Logger.e(LOG_TAG, "Error deserialising MobileSettings from storage, going to remove stored settings");
                // Clears the entire file, not just the settings key.
                deleteStoredSettings();
            }
        } else {
            Logger.w(LOG_TAG, "No stored configuration was found, returning null settings");
        }

        return storedSettings;
    }

    /**
     * Stores the newly received mobile settings on the device.
     *
     * @param settings The mobile settings to store.
     */
    public void setStoredSettings(MobileSettings settings) {
        if (settings == null) {
            // Null is refused so that clearing is always done explicitly through
            // deleteStoredSettings.
            Logger.e(LOG_TAG, "Not going to save null MobileSettings, use deleteStoredSettings()");
        } else {
            Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            String json = GsonInstrumentation.toJson(gson, settings);
            mSharedPreferences.edit().putString(MOBILE_SETTINGS_KEY, json).apply();
            Logger.d(LOG_TAG, "Successfully saved settings to storage");
        }
    }

    /**
     * Clears every key in this preferences file, not only the settings entry.
     */
    public void deleteStoredSettings() {
        Logger.d(LOG_TAG, "Deleting stored settings");

        mSharedPreferences.edit()
                .clear()
                .apply();
    }
}
