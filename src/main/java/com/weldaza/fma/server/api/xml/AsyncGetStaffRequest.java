/*
 * Queries the staff service with GetStaff for staff members of the given types from a start date
 * on. The date is the typed parameter and the type names are kept in a field.
 * GetStaffResponseParser turns the result into Staff objects.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetStaffResponseParser;

import java.util.Date;

/**
 * The staff of the given types who teach from the given date on.
 */
public class AsyncGetStaffRequest extends SOAPServerRequestAbstract<Date, GetStaffResponse> {

    private static final String ACTION = "GetStaff";

    private final String[] staffTypes;

    public AsyncGetStaffRequest(Date startDate, String[] staffTypes, Response.ErrorListener errorListener, Response.Listener<GetStaffResponse> listener) {
        super(SoapEnvelope.STAFF_SERVICE, startDate, errorListener, listener);
        this.staffTypes = staffTypes;
    }

    @Override
    protected String getSoapAction() {
        return SoapEnvelope.soapAction(ACTION);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, Date startDate) {
        // Staff types go out as string items, e.g. one type Instructor becomes
        // <StaffTypes><string>Instructor</string></StaffTypes>; each is XML-escaped, and a null
        // entry throws NullPointerException.
        return SoapEnvelope.build(ACTION, gymCredentials, SoapEnvelope.element("StartDateTime", SoapEnvelope.dateTime(startDate))
                + SoapEnvelope.list("StaffTypes", "string", staffTypes));
    }

    @Override
    protected BaseMindBodyResponseParser<GetStaffResponse> getXmlParser() {
        return new GetStaffResponseParser();
    }
}
