/*
 * Registers and unregisters this device's push token with the booking server through the shared
 * data service. registerDevice posts the client ID and token and records the client in private
 * preferences only after a successful response, so later non-forced calls for that client skip.
 * unregisterDevice deletes the token locally, clears the record and sends a DELETE for the token.
 * Both work on a new background thread, and send wraps each GsonRequest with the endpoint's base
 * URL and token headers.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;
import com.google.android.gms.iid.InstanceID;
import com.weldaza.fma.constants.ApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Registers this device's push token with the booking server for the signed-in client, and
 * unregisters it.
 */
public class GCMHelper {

    private static final String PUSH_SCOPE = "GCM";
    private static final String DEVICES_PATH = "push/devices";
    private static final String PREFERENCES_FILE = "GCMHelper";
    private static final String KEY_REGISTERED_CLIENT = "registered_client";

    /**
     * @param force register even when this device is registered for the client already
     */
    public static void registerDevice(Activity activity, final String clientId, boolean force) {
        // The application context is kept instead of the activity, since the thread and the
        // callback may outlive the activity.
        final Context context = activity.getApplicationContext();
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        // Skips only when the stored client equals this one; a null clientId throws
        // NullPointerException here.
        if (!force && clientId.equals(preferences.getString(KEY_REGISTERED_CLIENT, null))) {
            return;
        }
        // The token is fetched off the main thread, as Google's push service asks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> body = new HashMap<>();
                body.put("ClientId", clientId);
                body.put("Token", InstanceID.getInstance(context).getToken(ApplicationConstants.GCM_PROJECT_ID, PUSH_SCOPE));
                send(Request.Method.POST, DEVICES_PATH, SafeGson.toJson(body), context, new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // Stored only on success, so after a failed call nothing is recorded and
                        // the next call registers again.
                        preferences.edit().putString(KEY_REGISTERED_CLIENT, clientId).apply();
                    }
                });
            }
        }).start();
    }

    public static void unregisterDevice(Activity activity) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(context);
                // The token is read before deleteToken so that it can still name the device in the
                // DELETE path.
                String token = instanceID.getToken(ApplicationConstants.GCM_PROJECT_ID, PUSH_SCOPE);
                instanceID.deleteToken(ApplicationConstants.GCM_PROJECT_ID, PUSH_SCOPE);
                // The record is cleared before the server answers, so a later registerDevice runs
                // even if this DELETE fails.
                context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit().remove(KEY_REGISTERED_CLIENT).apply();
                send(Request.Method.DELETE, DEVICES_PATH + "/" + token, null, context, null);
            }
        }).start();
    }

    private static void send(int method, String path, String body, Context context, Response.Listener<Object> listener) {
        MbDataService.getServiceInstance().wrapRequest(new GsonRequest<>(method, ApiCallUtils.getEndpoint().api + path, Object.class,
                ApiCallUtils.getBaseHeadersWithToken(), body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged and no caller is told.
                Timber.e(error, "Push registration failed");
            }
        }), context);
    }
}
