package com.weldaza.fma.accounts;

/**
 * The studio's site id and the source credentials that SOAP calls for it carry.
 */
public class GymCredentials {

    private final int siteId;
    private final String sourceName;
    private final String password;

    public GymCredentials(int siteId, String sourceName, String password) {
        this.siteId = siteId;
        this.sourceName = sourceName;
        this.password = password;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPassword() {
        return password;
    }
}
