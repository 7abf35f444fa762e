/*
 * Sends a JSON POST to the API's token path with one of three bodies: user name and password,
 * those plus a subscriber id, or a single external sign-in token. Each public method builds its
 * body map and hands it to requestToken, which serializes it and queues a Gson request whose
 * listener receives the parsed Token. The requests go on the shared queue of the data service this
 * one was built with.
 */
package com.galrelor.data.services.http.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.Token;
import com.weldaza.fma.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the booking server's token endpoint for a token.
 */
public class TokenService {

    /**
     * Appended straight to the API root with no separator added, so a root of ".../api/" gives
     * ".../api/token".
     */
    private static final String TOKEN_PATH = "token";

    private final MbDataService dataService;

    TokenService(MbDataService dataService) {
        this.dataService = dataService;
    }

    public void getUserToken(String username, String password, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        requestToken(credentials(username, password), listener, errorListener);
    }

    public void getUserSubscriberToken(String username, String password, String subscriberId, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // Starts from the plain credentials and adds the subscriber id, so the server gets all
        // three keys.
        Map<String, String> body = credentials(username, password);
        body.put("SubscriberId", subscriberId);
        requestToken(body, listener, errorListener);
    }

    public void getFacebookToken(String facebookToken, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        Map<String, String> body = new HashMap<>();
        body.put("FacebookToken", facebookToken);
        requestToken(body, listener, errorListener);
    }

    /**
     * Returns a new mutable map, so a caller can add keys before it is sent.
     */
    private static Map<String, String> credentials(String username, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("Username", username);
        body.put("Password", password);
        return body;
    }

    private void requestToken(Map<String, String> body, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // Carries only the common headers and no stored token, since this call is the one that
        // obtains a token.
        GsonRequest<Token> request = new GsonRequest<>(Request.Method.POST, ApiCallUtils.getEndpoint().api + TOKEN_PATH,
                Token.class, ApiCallUtils.getHeaders(), SafeGson.toJson(body), listener, errorListener);
        dataService.wrapRequest(request, Application.getInstance());
    }
}
