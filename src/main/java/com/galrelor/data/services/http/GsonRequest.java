/*
 * Builds a Volley request that sends an optional string body and turns the response text into an
 * object of the given class with SafeGson. The constructor logs the request, defaults the
 * Content-Type header to JSON, and sets a 30-second timeout with no retries. On the network
 * thread, parseNetworkResponse decodes the bytes, records a search ID from a Location header on
 * GET responses, and defers to the overridable parseResponse. Volley then hands the result to
 * deliverResponse, which passes it to the listener.
 */
package com.galrelor.data.services.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import timber.log.Timber;

public class GsonRequest<T> extends MBRequest<T> {

    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    private static final int TIMEOUT_MS_DEV = 60000;

    private static final int TIMEOUT_MS = 30000;
    /**
     * Target type for parsing; the response JSON is read into this class.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final String body;

    public GsonRequest(int method, String url, Class<T> clazz,
            Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Without a body, getBody falls back to Volley's default.
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz,
            Map<String, String> headers, String body,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        Timber.d("REQUEST=%1$s :: %2$s ::HEADERS= %3$s", method, url, headers != null ? headers.toString(): "");
        if (!TextUtils.isEmpty(body)) {
            Timber.d("BODY=\n%1$s", body);
        }
        this.clazz = clazz;
        // Only a caller-supplied map gets the default: with null headers no map is created, and an
        // explicit Content-Type is left as is. The map is changed in place, so the caller sees the
        // added entry.
        if (!(headers == null || headers.containsKey(CONTENT_TYPE_HEADER_KEY))){
            headers.put(CONTENT_TYPE_HEADER_KEY, JSON_CONTENT_TYPE);
        }
        setHeaders(headers);
        this.listener = listener;

        this.body = body;

        // no retries
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed and simply drops the parsed result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body != null) {
            try {
                // UTF-8 is used whatever charset the headers name; if encoding fails, the error is
                // logged and the default body is sent.
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.e(e, "getBody");
            }
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // Always JSON, even for requests built without a body.
        return JSON_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Marked done before parsing, so cancel calls after a response arrives are ignored.
        isDone = true;
        Response<T> parsed;
        try {
            // Volley's parseCharset reads the charset from Content-Type and falls back to
            // ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Timber.d("RESPONSE::STATUS= %1$s ::CONTENT= %2$s", response.statusCode, json);
            if (response.headers != null && response.headers.containsKey("Location") && this.getMethod() == Request.Method.GET) {
                try {
                    // The last path segment is the ID: "/searches/42" splits to ["", "searches",
                    // "42"], giving 42, and a trailing slash still gives 42 because split drops
                    // trailing empty strings.
                    String[] locationSplit = response.headers.get("Location").split("/");
                    String id = locationSplit[locationSplit.length - 1];
                    MbDataService.setSearchId(Integer.parseInt(id));
                } catch (Exception ex) {
                    Timber.e("Could not parse the search Id");
                }
            }
            parsed = parseResponse(json, clazz, response);
        } catch (UnsupportedEncodingException e) {
            boolean isEmptyData = response.data == null || response.data.length == 0;
            String content = isEmptyData? null: new String(response.data);
            Timber.d("RESPONSE::STATUS=%1$s ::CONTENT= %2$s ::ERROR=%3$s", response.statusCode, content, e.getMessage());
            // The error reaches Volley's error listener instead of the success listener.
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    /**
     * Hook for subclasses that need a different mapping; the default also attaches cache metadata
     * from the response headers.
     */
    protected Response<T> parseResponse(String json, Class<T> clazz, NetworkResponse response) {
        return Response.success(SafeGson.fromJson(json, clazz),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
