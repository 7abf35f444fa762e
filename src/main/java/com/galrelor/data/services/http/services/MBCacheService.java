package com.galrelor.data.services.http.services;

/**
 * The responses kept for the signed-in user.
 */
public class MBCacheService {

    private static final MBCacheService INSTANCE = new MBCacheService();

    public static MBCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * Drops every cached response, so nothing of the last user is served to the next.
     */
    public void clearUserCaches() {
        MbDataService.getServiceInstance().getNoPinningRequestQueue().getCache().clear();
    }
}
