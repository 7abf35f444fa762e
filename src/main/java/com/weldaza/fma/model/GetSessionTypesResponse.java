/*
 * Adds the session types to the SOAP status, in a list created empty and filled through its
 * getter.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetSessionTypesResponse extends BaseMindBodyResponse {

    private final List<SessionType> sessionTypes = new ArrayList<>();

    public List<SessionType> getSessionTypes() {
        return sessionTypes;
    }
}
