/*
 * Reads a GetStaffResult element into a GetStaffResponse with one Staff per child of StaffMembers.
 * A missing list gives no members, and a missing ID reads as 0.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.Staff;

import org.w3c.dom.Element;

public class GetStaffResponseParser extends BaseMindBodyResponseParser<GetStaffResponse> {

    @Override
    public String getBaseTag() {
        return "GetStaffResult";
    }

    @Override
    protected GetStaffResponse createResponse() {
        return new GetStaffResponse();
    }

    @Override
    protected void parseResult(Element result, GetStaffResponse response) {
        for (Element staff : items(result, "StaffMembers")) {
            response.getStaffMembers().add(new Staff(intValue(staff, "ID"), text(staff, "FirstName"), text(staff, "LastName")));
        }
    }
}
