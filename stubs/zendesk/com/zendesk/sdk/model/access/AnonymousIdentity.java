/*
 * Stand-in for the Zendesk support SDK, which no registry serves: only what this app calls.
 */
package com.zendesk.sdk.model.access;

/**
 * A user known only by what the app tells: a name, an email and an id of the app's own.
 */
public class AnonymousIdentity implements Identity {

    private String name;
    private String email;
    private String externalId;
    private String sdkGuid;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSdkGuid() {
        return sdkGuid;
    }

    public static class Builder {

        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withNameIdentifier(String name) {
            identity.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            identity.email = email;
            return this;
        }

        public Builder withExternalIdentifier(String externalId) {
            identity.externalId = externalId;
            return this;
        }

        public Identity build() {
            return identity;
        }
    }
}
