/*
 * Reads a GetSessionTypesResult element, adding a SessionType with ID, name and program ID for
 * each child of SessionTypes; a missing ID or ProgramID reads as 0.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import org.w3c.dom.Element;

public class GetSessionTypesResponseParser extends BaseMindBodyResponseParser<GetSessionTypesResponse> {

    @Override
    public String getBaseTag() {
        return "GetSessionTypesResult";
    }

    @Override
    protected GetSessionTypesResponse createResponse() {
        return new GetSessionTypesResponse();
    }

    @Override
    protected void parseResult(Element result, GetSessionTypesResponse response) {
        // A missing SessionTypes list adds nothing.
        for (Element type : items(result, "SessionTypes")) {
            response.getSessionTypes().add(new SessionType(intValue(type, "ID"), text(type, "Name"), intValue(type, "ProgramID")));
        }
    }
}
