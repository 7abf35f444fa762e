/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.access;

public enum AuthenticationType {
    JWT("jwt"),
    ANONYMOUS("anonymous");

    private final String authenticationType;

    AuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    /**
     * @return the type with that name, or null
     */
    public static AuthenticationType getAuthType(String authenticationType) {
        for (AuthenticationType type : values()) {
            if (type.authenticationType.equals(authenticationType)) {
                return type;
            }
        }
        return null;
    }
}
