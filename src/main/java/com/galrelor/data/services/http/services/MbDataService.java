package com.galrelor.data.services.http.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.Application;

/**
 * Entry point to the booking server: the Volley queue and the services built on it. No
 * certificate pins are configured, so pinned and unpinned requests share one queue.
 */
public class MbDataService {

    private static MbDataService serviceInstance;
    private static int searchId;

    private RequestQueue requestQueue;

    public static synchronized MbDataService getServiceInstance() {
        if (serviceInstance == null) {
            serviceInstance = new MbDataService();
        }
        return serviceInstance;
    }

    private synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> Request<T> wrapRequest(Request<T> request, Context context) {
        return getRequestQueue(context).add(request);
    }

    public RequestQueue getNoPinningRequestQueue() {
        return getRequestQueue(Application.getInstance());
    }

    public TokenService loadTokenService() {
        return new TokenService(this);
    }

    public LocationService loadLocationService() {
        return new LocationService(this);
    }

    /**
     * Keeps the id of the last search the server created.
     */
    public static void setSearchId(int id) {
        searchId = id;
    }

    public static int getSearchId() {
        return searchId;
    }
}
