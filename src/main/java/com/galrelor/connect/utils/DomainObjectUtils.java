/*
 * Turns a SOAP staff member into the domain Staff, keeping only id and name.
 */
package com.galrelor.connect.utils;

import com.galrelor.domain.Staff;

public class DomainObjectUtils {

    public static Staff convertSOAPStaffToReST(com.weldaza.fma.model.Staff soapStaff) {
        return new Staff(soapStaff.getId(), soapStaff.getName());
    }
}
