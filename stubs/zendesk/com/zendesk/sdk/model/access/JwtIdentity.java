/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.access;

/**
 * A user the app vouches for with a JWT.
 */
public class JwtIdentity implements Identity {

    private final String token;

    public JwtIdentity(String jwtUserIdentifier) {
        this.token = jwtUserIdentifier;
    }
}
