package com.weldaza.fma.server.api.json.perkville;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.constants.ApplicationConstants;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Perkville API request that encapsulates parsing the JSON response and delivering it.
 */

public abstract class PerkvilleJsonRequest<T> extends MBRequest<T> {

    /**
     * May be null, in which case a parsed response is dropped silently.
     */
    private Response.Listener<T> listener;

    public PerkvilleJsonRequest(int method, String url, Response.Listener<T> listener,
                                Response.ErrorListener errorListener,
                                String pkvUsername, String pkvPassword) {
        super(method, url, errorListener);
        Timber.d("REQUEST=%1$s ::\n%2$s", method, url);
        this.listener = listener;
        // Credentials form "user:password" for HTTP Basic auth; for example "a" and "b" give
        // "Basic YTpi". The bytes use the platform default charset.
        String combination = String.format(Locale.US, "%s:%s", pkvUsername, pkvPassword);
        String auth = "Basic " + Base64.encodeToString(combination.getBytes(), Base64
                .NO_WRAP);
        // Set once here, so the same header goes with every retry of this request.
        updateHeader("Authorization", auth);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Common headers are added after the request's own and replace any with the same name.
        headers.putAll(ApiCallUtils.getHeaders());
        // only header names are logged, values hold the credentials
        Timber.d("PerkVille Request Headers = \n%1$s", headers.keySet());
        return headers;
    }

    /**
     * @param url     Base URL of the request to convert
     * @param urlPOSTParams A {@link java.util.Map} of parameters that will be URL encoded and appended as query parameters
     * @return The GET URL of the request in the form "url?param1=value1&param2=value2"
     */
    private static String getGetUrl(String url, Map<String, String> urlPOSTParams) {
        // A null or empty map returns the URL unchanged, with no '?'.
        if (null == urlPOSTParams) {
            return url;
        }

        if (urlPOSTParams.size() == 0){
            return url;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(url).append('?');

        for (Map.Entry<String, String> entry: urlPOSTParams.entrySet()) {
            // If encoding fails the value is sent empty, not skipped.
            String encodedValue = "";
            try {
                encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Timber.e("Caught UnsupportedEncodingException");
            }

            // Keys are not URL-encoded, so they must already be safe for a query string.
            builder.append(entry.getKey()).append('=').append(encodedValue);
            // Every pair ends in '&', so the URL keeps a trailing '&'; for {a=1} it gives
            // "url?a=1&".
            builder.append('&');
        }

        return builder.toString();
    }

    /**
     *
     * @param relativeApiMethodUri A string that when appended to the core Perkville API URI will
     *                             form a complete URI to that API's endpoint
     * @param uriParams A {@link java.util.Map} of parameters that will be converted into key/value pairs, URL
     *                  encoded, and appended to the URI (query parameters)
     * @return The full PerkVille API uri
     */
    protected static String buildFullUri(String relativeApiMethodUri, Map<String, String> uriParams){
        return getGetUrl(ApplicationConstants.PKV_API_URI + relativeApiMethodUri, uriParams);
    }

    /**
     *
     * @param relativeApiMethodUri     A string that when appended to the core Perkville API URI will
     *                                 form a complete URI to that API's endpoint
     * @return The full PerkVille API uri
     */
    protected static String buildFullUri(String relativeApiMethodUri){
        // Straight concatenation; relativeApiMethodUri must already hold any query it needs.
        return ApplicationConstants.PKV_API_URI + relativeApiMethodUri;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Timber.d("PerkVille Response = \n%1$s", json);
            JSONObject jsonObject = JSONObjectInstrumentation.init(json);
            parsedResponse = Response.success(parseResponse(jsonObject),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.e("Failed to parse JSON");
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    protected abstract T parseResponse(JSONObject jsonObject);

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // client errors (4xx) are parsed and delivered as a regular response
        if (error.networkResponse != null
                && error.networkResponse.statusCode >= 400
                && error.networkResponse.statusCode <= 499) {
            // A 4xx body that fails to parse reaches the error listener as a ParseError.
            Response<T> response = parseNetworkResponse(error.networkResponse);
            if (response.isSuccess()) {
                deliverResponse(response.result);
            } else {
                super.deliverError(response.error);
            }
        } else {
            super.deliverError(error);
        }
    }

    public void execute() {
        // Uses the queue without certificate pinning and does not go through wrapRequest, unlike
        // the SOAP requests.
        MbDataService.getServiceInstance().getNoPinningRequestQueue().add(this);
    }
}
