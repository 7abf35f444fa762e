/*
 * Adds the staff members to the SOAP status, in a list filled through its getter.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetStaffResponse extends BaseMindBodyResponse {

    private final List<Staff> staffMembers = new ArrayList<>();

    public List<Staff> getStaffMembers() {
        return staffMembers;
    }
}
