package com.galrelor.connect.utils;

import com.android.volley.VolleyError;
import com.galrelor.dexus.util.util.SafeGson;

import java.nio.charset.StandardCharsets;

public class MBVolleyUtils {

    /**
     * The JSON error body of the booking server's API.
     */
    public static class ErrorResponse {
        public String Message;
    }

    /**
     * @return the server's error; a body that is not JSON becomes the message as it is
     */
    public static ErrorResponse getErrorResponseFromVolleyError(VolleyError error) {
        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        ErrorResponse response = SafeGson.fromJson(body, ErrorResponse.class);
        if (response == null || response.Message == null) {
            response = new ErrorResponse();
            response.Message = body;
        }
        return response;
    }
}
