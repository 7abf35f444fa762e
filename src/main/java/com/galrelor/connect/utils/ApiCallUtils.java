package com.galrelor.connect.utils;

import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.Token;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the booking server is, and the headers its calls carry.
 */
public class ApiCallUtils {

    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String EXTERNAL_ALLOWANCE_HEADER = "X-External-Allowance";

    /**
     * URL roots of the booking server: SOAP services and the JSON API.
     */
    public static class Endpoint {
        public final String soap;
        public final String api;

        Endpoint(String soap, String api) {
            this.soap = soap;
            this.api = api;
        }
    }

    /**
     * Read on every call, so a changed setting takes effect for the next request.
     */
    public static Endpoint getEndpoint() {
        return new Endpoint(PropertiesUtils.getStringProperty("mbo.application.soap_server"),
                PropertiesUtils.getStringProperty("mbo.application.api_server"));
    }

    /**
     * @return a new, mutable map of the headers every call carries
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(USER_AGENT_HEADER, HttpUtil.getUserAgent());
        return headers;
    }

    /**
     * @return the common headers plus the stored token, when there is one
     */
    public static Map<String, String> getBaseHeadersWithToken() {
        Map<String, String> headers = getHeaders();
        Token token = MBAuth.getUserToken();
        if (token != null && token.getAccessToken() != null) {
            headers.put(AUTHORIZATION_HEADER, "Bearer " + token.getAccessToken());
        }
        return headers;
    }

    /**
     * Names the app's owner, which the server allows to call on the studio's behalf.
     */
    public static void attachExternalAllowanceHeader(Map<String, String> headers) {
        if (!ApplicationConstants.OWNER_ID.isEmpty()) {
            headers.put(EXTERNAL_ALLOWANCE_HEADER, ApplicationConstants.OWNER_ID);
        }
    }
}
