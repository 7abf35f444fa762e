/*
 * Uploads one file as a multipart/form-data POST and delivers the response body as a plain string.
 * The constructor fixes the boundary, stores the headers and builds the whole body once through
 * MultipartRequestBody, so the file is read when the request is created rather than when it is
 * sent. getBody returns those prepared bytes and getBodyContentType names the same boundary. The
 * request is sent with a 30-second timeout and no retries.
 */
package com.galrelor.data.services.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.util.MultipartRequestBody;
import com.galrelor.data.services.http.services.MbDataService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import timber.log.Timber;

public class MultipartPNGRequest extends MBRequest<String> {

	private static final int TIMEOUT_MS_DEV = 60000;

	private static final int TIMEOUT_MS = 30000;

	private static final String CONTENT_TYPE = "multipart/form-data";
	/**
	 * Form field name under which the server receives the file.
	 */
	private static final String FILE_PART_NAME = "Data";

	private final Response.Listener<String> mListener;
	private final File mFilePart;
	/**
	 * Prepared request body; stays null if building it failed.
	 */
	private byte[] entity;
	private String boundary;

	public MultipartPNGRequest(String url, final File file, Map<String, String> headers, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		super(Request.Method.POST, url, errorListener);

		mListener = listener;
		mFilePart = file;

		// The boundary is the current time in milliseconds as text; for example, 12345 gives the
		// content type "multipart/form-data; boundary=12345".
		boundary = "" + System.currentTimeMillis();

		setHeaders(headers);
		// Runs after mFilePart and boundary are assigned, since the builder uses both.
		buildMultipartEntity();

		Timber.d("REQUEST=%s::HEADERS=%s", url, headers != null ? headers.toString() : "");

		// no retries
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * builds the multipart body with the file as its only part, delimited by
	 * the boundary
	 */
	private void buildMultipartEntity() {
		try {
			// The file is the single part, named "Data".
			entity = new MultipartRequestBody.Builder(boundary).addFilePart(FILE_PART_NAME, mFilePart).build();
		} catch (IOException e) {
			// On failure only a log line remains and entity stays null, so getBody returns null.
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
	}

	@Override
	public String getBodyContentType() {
		// Must match the boundary written into the body, or the server cannot split the parts.
		return CONTENT_TYPE + "; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return entity;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parsed;
		try {

			// Decoded with the charset from the response headers, or Volley's ISO-8859-1 default.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Timber.d("RESPONSE::STATUS=%s::CONTENT=%s", response.statusCode, json);
			if (response.headers != null && response.headers.containsKey("Location") && this.getMethod() == Request.Method.GET) {
				try {
					String url = response.headers.get("Location");
					String[] locationSplit = url.split("/");
					String id = locationSplit[locationSplit.length-1];
					MbDataService.setSearchId(Integer.parseInt(id));
				} catch (Exception e) {
					Timber.e(e, "Could not parse the search Id");
				}
			}

			// The decoded text is delivered as is, with cache metadata from the headers; no JSON
			// parsing happens here.
			parsed = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Since we could not get a content body we'll log the exception
	      // and any info we have on the response
			if (response.data != null && response.data.length > 0) {
				Timber.d("RESPONSE::STATUS=%s::CONTENT=%s :ERROR=%s",
						response.statusCode, new String(response.data), e.getMessage());

			} else {
				Timber.d("RESPONSE::STATUS=%s::CONTENT=null :ERROR=%s",
						response.statusCode,e.getMessage());
			}
			// Routes a decoding failure to the error listener.
			parsed = Response.error(new ParseError(e));
		}
		return parsed;
	}

	@Override
	protected void deliverResponse(String t) {
		mListener.onResponse(t);
	}
}
