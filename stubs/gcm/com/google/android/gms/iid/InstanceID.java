/*
 * Stand-in for Google's push service client (play-services-iid), which no registry serves here:
 * it hands out a token per sender and scope, kept on the device until it is deleted.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES_FILE = "InstanceID";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * @return this device's token for the sender and scope, made on first request
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) {
        preferences.edit().remove(authorizedEntity + "|" + scope).commit();
    }
}
