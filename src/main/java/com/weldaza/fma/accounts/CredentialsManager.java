package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.galrelor.data.services.MBAuth;
import com.galrelor.dexus.util.util.SafeGson;
import com.weldaza.fma.model.GetGymInfoResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.api.xml.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.PropertiesUtils;

/**
 * The selected studio: its id, the credentials its calls carry, and its info from the booking
 * server, which is kept so that a later start has it.
 */
public class CredentialsManager {

    private static final String PREFERENCES_FILE = "CredentialsManager";
    private static final String KEY_GYM_INFO = "gym_info";

    private static CredentialsManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final GymCredentials credentials;
    private GymInfo gymInfo;

    private CredentialsManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        credentials = new GymCredentials(PropertiesUtils.getIntegerProperty("fma.gym.siteId", 0),
                PropertiesUtils.getStringProperty("fma.gym.sourceName"),
                PropertiesUtils.getStringProperty("fma.gym.sourcePassword"));
        gymInfo = SafeGson.fromJson(preferences.getString(KEY_GYM_INFO, null), GymInfo.class);
    }

    /**
     * @return the manager of the application the context belongs to
     */
    public static synchronized CredentialsManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CredentialsManager(application);
        }
        return instance;
    }

    public GymCredentials getCredentials() {
        return credentials;
    }

    public String getGymId() {
        return String.valueOf(credentials.getSiteId());
    }

    /**
     * @return the studio's info, or null until it has been loaded once
     */
    public GymInfo getGymInfo() {
        return gymInfo;
    }

    public boolean isAnonymousUser() {
        return !MBAuth.isLoggedIn();
    }

    public boolean isGeofenceServerEnabled() {
        return gymInfo != null && gymInfo.getSettings().isGeofenceEnabled();
    }

    /**
     * Loads the studio's info from the booking server and keeps it.
     */
    public void loadGymInfo(final Response.Listener<GymInfo> listener, Response.ErrorListener errorListener) {
        new AsyncGetGymInfoRequest(errorListener, new Response.Listener<GetGymInfoResponse>() {
            @Override
            public void onResponse(GetGymInfoResponse response) {
                gymInfo = response.getGymInfo();
                preferences.edit().putString(KEY_GYM_INFO, SafeGson.toJson(gymInfo)).apply();
                listener.onResponse(gymInfo);
            }
        }).execute();
    }
}
