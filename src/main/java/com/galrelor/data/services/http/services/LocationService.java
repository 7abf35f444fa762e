/*
 * Builds the site's liability waiver URL from the API root and the site id, and queues a multipart
 * PNG upload on the shared data service with the common headers and the stored token.
 */
package com.galrelor.data.services.http.services;

import com.android.volley.Response;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.MultipartPNGRequest;
import com.weldaza.fma.Application;

import java.io.File;
import java.util.Locale;

/**
 * Calls about a studio site.
 */
public class LocationService {

    /**
     * %1$d takes the site id, and formatting under Locale.US keeps the digits ASCII; site 42 gives
     * sites/42/liabilitywaiver.
     */
    private static final String LIABILITY_WAIVER_PATH = "sites/%1$d/liabilitywaiver";

    private final MbDataService dataService;

    LocationService(MbDataService dataService) {
        this.dataService = dataService;
    }

    /**
     * Uploads the signed waiver image for the site; the listener gets the server's answer.
     */
    public void uploadLiabilityWaiver(File file, int siteId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = ApiCallUtils.getEndpoint().api + String.format(Locale.US, LIABILITY_WAIVER_PATH, siteId);
        // Adding to the queue returns at once; the upload runs later and its outcome reaches the
        // listener or the error listener.
        dataService.wrapRequest(new MultipartPNGRequest(url, file, ApiCallUtils.getBaseHeadersWithToken(), listener, errorListener),
                Application.getInstance());
    }
}
