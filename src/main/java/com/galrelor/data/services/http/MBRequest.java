/*
 * Base for the app's Volley requests: it holds a mutable header map that getHeaders hands to
 * Volley, and an isDone flag that is set once a response or error has been parsed. Error responses
 * are logged with their status and body, and cancel is ignored once isDone is set.
 */
package com.galrelor.data.services.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public abstract class MBRequest<T> extends Request<T> {
	/**
	 * Kept by reference, not copied, so updateHeader changes the map the caller passed to
	 * setHeaders.
	 */
	private Map<String, String> headers;

	/**
	 * Set by parseNetworkError here and by subclass parsers; read by cancel and isDone().
	 */
	protected boolean isDone;

	public MBRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// May be null when no headers were given and updateHeader was never called.
		return headers;
	}
	
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
	    // Set before logging, so a later cancel does nothing.
	    isDone = true;

		NetworkResponse response = volleyError.networkResponse;
		if (response != null) {
			try {
			    // Decodes the error body only for logging; the error itself is returned unchanged
			    // through super.
			    String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				Timber.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=%2$s :: ERROR=%3$s",
						response.statusCode, responseBody, volleyError.getMessage());
		    } catch (UnsupportedEncodingException e) {
		      // Since we could not get a content body we'll log the exception
		      // and any info we have on the response
		    	if (response.data != null && response.data.length > 0) {
					Timber.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=%2$s :: ERROR=%3$s",
							response.statusCode, new String(response.data), e.getMessage());

				} else {
		    		String msg = e.getCause() != null ? e.getCause().toString()+":"+e.getMessage(): e.getMessage();
					Timber.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=null :: ERROR=%2$s",
							response.statusCode, msg);
				}
		      
		    }
		} else {
			Timber.d("ERR_RESPONSE:: null request for volley error::ERROR=%1$s::%2$s", volleyError.toString(),volleyError.getMessage());
		}
		return super.parseNetworkError(volleyError);
	}

	@Override
	public void cancel() {
		// Once a response or error has been parsed, both the log line and Volley's cancel are
		// skipped.
		if (!isDone) {
			Timber.d("CANCELLED REQUEST=%1$s::HEADERS=%2$s", this.getUrl(), headers != null ? headers.toString() : "");
			super.cancel();
		}
	}

	/**
	 * Sets a header value, creating the header map if necessary.
	 */
	public void updateHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		headers.put(key, value);
	}
	
	public boolean isDone() {
		return isDone;
	}

}
